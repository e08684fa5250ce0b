/*
 * Feeds small hand-written XML strings through a SAX parser into two handlers and checks the model
 * trees they build. The area file becomes provinces, then cities, then districts, and the market
 * file becomes cities, then towns, then market entries. Each test parses an inline string with the
 * shared helper, then walks the handler's getDataList result down to the level it checks.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** The area and market XML parsers of the branch query on hand-written files. */
@RunWith(RobolectricTestRunner.class)
public class PickerParserRestTest {

    /**
     * The string goes in as UTF-8 bytes so the Chinese names come through unchanged; with no XML
     * declaration, the parser reads the bytes as UTF-8.
     */
    private static void parse(String xml, org.xml.sax.helpers.DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
    }

    @Test
    public void areaFileGivesProvincesCitiesAndDistrictCodes() throws Exception {
        // One province holds one city, which holds two towns, so the district list should have two
        // entries in document order.
        String xml = "<root><province PROV_ID=\"610000\" PROV_NAME=\"陕西省\">"
                + "<city CITY_ID=\"610100\" CITY_NAME=\"西安市\">"
                + "<town TOWN_ID=\"610102\" TOWN_NAME=\"新城区\" P_C_T_ID=\"610000-610100-610102\"/>"
                + "<town TOWN_ID=\"610103\" TOWN_NAME=\"碑林区\" P_C_T_ID=\"610000-610100-610103\"/>"
                + "</city></province></root>";
        XmlParserHandler handler = new XmlParserHandler();
        parse(xml, handler);

        List<ProvinceModel> provinces = handler.getDataList();
        assertEquals(1, provinces.size());
        assertEquals("610000", provinces.get(0).getPROV_ID());
        CityModel city = provinces.get(0).getCityList().get(0);
        assertEquals("西安市", city.getName());
        assertEquals(2, city.getDistrictList().size());
        // getZipcode returns the town's P_C_T_ID, the full province-city-town triple, not its
        // TOWN_ID.
        assertEquals("610000-610100-610103", city.getDistrictList().get(1).getZipcode());
    }

    @Test
    public void marketFileKeepsEachMarketOnceUnderItsTown() throws Exception {
        // the layout AddressTransToID writes: the root element has the markets' own name
        String xml = "<market_inst><city CITY_ID=\"610100\" CITY_NAME=\"西安市\">"
                + "<town TOWN_ID=\"610102\" TOWN_NAME=\"新城区\">"
                + "<market_inst BANK_ORG_SHTNAME=\"A\" PARAM=\"610100-610102-B1-610102-O1-A\"/>"
                + "<market_inst BANK_ORG_SHTNAME=\"B\" PARAM=\"610100-610102-B1-610102-O2-B\"/>"
                + "</town></city></market_inst>";
        MarketInstXmlParserHandler handler = new MarketInstXmlParserHandler();
        parse(xml, handler);

        // This path takes the first city, then its first town, then that town's market list.
        List<MarketInstModel> markets = handler.getDataList().get(0).getDistrictList().get(0).getMarketInstList();
        // A size of exactly 2 shows that the root element adds no entry, even though it has the
        // same name as the markets.
        assertEquals(2, markets.size());
        // Index 1 checks that order is kept and that the second market's own attributes are read,
        // not the first one's.
        assertEquals("B", markets.get(1).getBANK_ORG_SHTNAME());
        assertEquals("610100-610102-B1-610102-O2-B", markets.get(1).getPARAM());
    }
}
