/*
 * Loads the native fingerprint library at class load and forwards feature comparisons to it.
 */
package com.example.btfingerprinttest;

public class Fingerprint {
 static {
  System.loadLibrary("fingerprint");
 }
 public native static int FeatureMatch(byte[] fp0, byte[] fp1);
 public int MatchFinger(byte[] fp0, byte[] fp1){
  return FeatureMatch(fp0, fp1);
 }
}
