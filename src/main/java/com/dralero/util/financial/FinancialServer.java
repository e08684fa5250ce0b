package com.dralero.util.financial;

/**
 * Placeholder type of an unused CilpInterface field.
 */
public class FinancialServer {
}
