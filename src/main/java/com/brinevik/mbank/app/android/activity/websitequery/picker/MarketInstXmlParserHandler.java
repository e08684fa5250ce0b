/*
 * Rebuilds a city, town and market-institution tree from the XML that AddressTransToID writes. The
 * handler keeps the current city, town and market in fields. It creates each on its start tag and
 * attaches it to its parent on the end tag, and finished cities go into cityList. Attachment
 * depends on correct nesting: a town's end tag adds it to whichever city was opened most recently.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @description :农贸市场 XML解析
 */
public class MarketInstXmlParserHandler extends DefaultHandler {

	/**
	 * Filled across one parse and never reset, so each document needs a new handler. getDataList
	 * returns this list itself.
	 */
	private List<CityModel> cityList = new ArrayList<CityModel>();

	private CityModel cityModel = new CityModel();
	private DistrictModel districtModel = new DistrictModel();
	private MarketInstModel marketInstModel = new MarketInstModel();

	public List<CityModel> getDataList() {
		return cityList;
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
		// All data comes from attributes. Text content is ignored, which is why characters does
		// nothing.
		if (qName.equals("city")) {
			cityModel = new CityModel();
			cityModel.setName(attributes.getValue("CITY_NAME"));
			cityModel.setCITY_ID(attributes.getValue("CITY_ID"));
			cityModel.setDistrictList(new ArrayList<DistrictModel>());
		} else if (qName.equals("town")) {
			districtModel = new DistrictModel();
			districtModel.setName(attributes.getValue("TOWN_NAME"));
			districtModel.setTOWN_ID(attributes.getValue("TOWN_ID"));
			districtModel.setMarketInstList(new ArrayList<MarketInstModel>());
		} else if (qName.equals("market_inst")) {
			marketInstModel = new MarketInstModel();
			marketInstModel.setBANK_ORG_SHTNAME(attributes.getValue("BANK_ORG_SHTNAME"));
			marketInstModel.setPARAM(attributes.getValue("PARAM"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("city")) {
			cityList.add(cityModel);
		} else if (qName.equals("town")) {
			cityModel.getDistrictList().add(districtModel);
		} else if (qName.equals("market_inst")) {
			// The root is also called market_inst; its end tag must not add the last market again.
			if (!districtModel.getMarketInstList().contains(marketInstModel)) {
				districtModel.getMarketInstList().add(marketInstModel);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}
}
