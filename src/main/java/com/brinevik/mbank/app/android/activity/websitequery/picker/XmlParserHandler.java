/*
 * Rebuilds the province, city and town address tree from the bundled asset. parseXML caches the
 * result and the address lookups use it. The handler follows the same current-node pattern: each
 * node is created on its start tag and attached to the node opened just above it on the end tag.
 * Towns carry names and IDs plus a P_C_T_ID value but no child list.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description :地址 XML解析
 */
public class XmlParserHandler extends DefaultHandler {

	/**
	 * Returned as is by getDataList and cached by parseXML, so it outlives the handler.
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	private ProvinceModel provinceModel = new ProvinceModel();
	private CityModel cityModel = new CityModel();
	private DistrictModel districtModel = new DistrictModel();

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("province")) {
			provinceModel = new ProvinceModel();
			provinceModel.setName(attributes.getValue("PROV_NAME"));
			provinceModel.setPROV_ID(attributes.getValue("PROV_ID"));
			provinceModel.setCityList(new ArrayList<CityModel>());
		} else if (qName.equals("city")) {
			cityModel = new CityModel();
			cityModel.setName(attributes.getValue("CITY_NAME"));
			cityModel.setCITY_ID(attributes.getValue("CITY_ID"));
			cityModel.setDistrictList(new ArrayList<DistrictModel>());
		} else if (qName.equals("town")) {
			districtModel = new DistrictModel();
			districtModel.setName(attributes.getValue("TOWN_NAME"));
			districtModel.setTOWN_ID(attributes.getValue("TOWN_ID"));
			// getCodeByAddress returns this value.
			districtModel.setZipcode(attributes.getValue("P_C_T_ID"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each branch appends to the most recently opened parent. A town element outside a city
		// would be attached to the previous city, or to the initial placeholder city.
		if (qName.equals("town")) {
			cityModel.getDistrictList().add(districtModel);
		} else if (qName.equals("city")) {
			provinceModel.getCityList().add(cityModel);
		} else if (qName.equals("province")) {
			provinceList.add(provinceModel);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}
}
