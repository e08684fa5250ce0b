/*
 * Loads a province, city and town tree from a bundled XML asset once, caches it in this singleton,
 * and answers lookups in both directions: names to a town's code, and IDs to a joined place name.
 * Every lookup goes through parseXML, so the first lookup triggers the parse and later ones reuse
 * the cached list. A second tree of cities, towns and market institutions is kept as an XML file
 * in the app's files directory. parseJsonMarketToXML rewrites that file from a JSON payload, and
 * parseMarketInstXML reads it, falling back to a bundled asset of the same name when the file is
 * absent.
 */
package com.brinevik.mbank.app.android.activity.websitequery.picker;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.android.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class AddressTransToID {

	/**
	 * Cached parse result. It is set only when a parse finishes, so after a failed parse it stays
	 * null and the next call tries again.
	 */
	private List<ProvinceModel> provinceList;

	/**
	 * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
	 * and its class initialization runs only once.
	 */
	private static class InnerClass {
		private static final AddressTransToID instance = new AddressTransToID();
	}

	private AddressTransToID() {
	}

	public static AddressTransToID getInstance() {
		return InnerClass.instance;
	}

	/**
	 * Returns the cached tree. If the parse fails, the exception is logged and the method returns
	 * null, so callers must handle null.
	 */
	public List<ProvinceModel> parseXML(Context context) {
		if (provinceList == null) {
			AssetManager assetManager = context.getAssets();

			try {
				InputStream inputStream = assetManager.open("china_city.xml");
				SAXParser saxParser = SAXParserFactory.newInstance()
						.newSAXParser();

				XmlParserHandler handler = new XmlParserHandler();
				saxParser.parse(inputStream, handler);

				inputStream.close();

				// Assigned only after parse returns, so a tree left half-built by a parse error is
				// never cached.
				provinceList = handler.getDataList();

			} catch (IOException e) {
				Logs.d("", e.getMessage());
			} catch (ParserConfigurationException e1) {
				Logs.d("", e1.getMessage());
			} catch (SAXException e) {
				Logs.d("", e.getMessage());
			} catch (Exception e) {
				Logs.d("", e.getMessage());
			}
		}

		return provinceList;
	}

	/**
	 * 根据地址信息查询地址编码
	 */
	public String getCodeByAddress(Context context, String location,
			String type, String market) {
		String code = null;
		// Matches by name one level at a time: the first province equal to location, then the
		// first city in it equal to type, then towns equal to market. If any level finds nothing,
		// the next list stays null and the method returns null.
		List<ProvinceModel> provinceModel = parseXML(context);
		try {
			if (null != provinceModel) {
				List<CityModel> cities = null;
				List<DistrictModel> districts = null;
				for (ProvinceModel p : provinceModel) {
					if (p.getName().equals(location)) {
						cities = p.getCityList();
						break;
					}
				}
				if (null != cities) {
					for (CityModel c : cities) {
						if (c.getName().equals(type)) {
							districts = c.getDistrictList();
							break;
						}
					}
				}
				if (null != districts) {
					// This loop has no break, so when two towns share a name the later one's code
					// wins. The code is the town's P_C_T_ID attribute, stored as its zipcode.
					for (DistrictModel d : districts) {
						if(d.getName().equals(market)){
							code = d.getZipcode();
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return code;
	}

	/**
	 *根据地址编码翻译地址信息
	 */
	public String getAddressByCode(Context context, String provinceId,
			String cityId, String townId) {
		// Builds "Province-City-Town" from the matched names. If only the province and city match,
		// the result is "Province-City-" with a trailing hyphen. If nothing matches, it is the
		// empty string. On an exception, the text appended so far is returned.
		StringBuilder stringBuilder = new StringBuilder();
		try {
			List<ProvinceModel> provinceModel = parseXML(context);
			if (null != provinceModel) {
				List<CityModel> cities = null;
				List<DistrictModel> districts = null;
				for (ProvinceModel p : provinceModel) {
					if (p.getPROV_ID().equals(provinceId)) {
						stringBuilder.append(p.getName() + "-");
						cities = p.getCityList();
						break;
					}
				}
				if (null != cities) {
					for (CityModel c : cities) {
						if (c.getCITY_ID().equals(cityId)) {
							stringBuilder.append(c.getName() + "-");
							districts = c.getDistrictList();
							break;
						}
					}
				}
				if (null != districts) {
					for (DistrictModel d : districts) {
						if (d.getTOWN_ID().equals(townId)) {
							stringBuilder.append(d.getName());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logs.d("", e.getMessage());
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns a list holding at most one province, the one with PROV_ID "610000". Because of
	 * clear(), a later duplicate replaces an earlier one. The result is empty, never null, when
	 * there is no match or a failure.
	 */
	public List<ProvinceModel> parseShanXiXML(Context context) {
		List<ProvinceModel> cityLists = new ArrayList<ProvinceModel>();
		try {
			List<ProvinceModel> list = parseXML(context);
			if (list != null && list.size() > 0) {
				for (ProvinceModel prov : list) {
					if (prov.getPROV_ID().equals("610000")) {
						cityLists.clear();
						cityLists.add(prov);
					}
				}
			}
			return cityLists;
		} catch (Exception e) {
			return new ArrayList<ProvinceModel>();
		}
	}

	/**
	 * Parses the file on every call, with no caching. A copy in the files directory takes
	 * precedence over the asset. Returns null on any failure.
	 */
	public List<CityModel> parseMarketInstXML(Context context) {
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		try {
			// 网络传输文件目录
			File dir = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath());
			File file = new File(dir, "city_shanxi_market.xml");
			if (file != null && file.exists()) {
				inputStream = new FileInputStream(file);
				Logs.d("AddressTransToID", "load data from network");
			} else {
				inputStream = assetManager.open("city_shanxi_market.xml");
				Logs.d("AddressTransToID", "load data from asset");
			}
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			MarketInstXmlParserHandler handler = new MarketInstXmlParserHandler();
			saxParser.parse(inputStream, handler);
			inputStream.close();
			return handler.getDataList();
		} catch (IOException e) {
			Logs.d("", e.getMessage());
		} catch (ParserConfigurationException e1) {
			Logs.d("", e1.getMessage());
		} catch (SAXException e) {
			Logs.d("", e.getMessage());
		} catch (Exception e) {
			Logs.d("", e.getMessage());
		}

		return null;
	}

	/**
	 * Expects a JSON object with a "LIST" array. Gson maps each element onto CityModel by field
	 * name. If LIST is absent, optJSONArray gives null and toString throws; that exception is
	 * logged and no file is written.
	 */
	public void parseJsonMarketToXML(Context context, String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			String str = json.optJSONArray("LIST").toString();

			Gson gson = new Gson();
			List<CityModel> list = gson.fromJson(str, new TypeToken<List<CityModel>>() {
			}.getType());
			createMarketInstXMLFromCityList(context, list);
			Logs.d("", "");

		} catch (Exception e) {
			Logs.d("", e.getMessage());
		}
	}

	/**
	 * Streams SAX events through an identity transformer into the file: a root market_inst
	 * element, then city elements with CITY_ID and CITY_NAME, then town elements with TOWN_NAME
	 * and TOWN_ID, then empty market_inst elements with BANK_ORG_SHTNAME and PARAM. This is the
	 * layout MarketInstXmlParserHandler reads back.
	 */
	private void createMarketInstXMLFromCityList(Context context,
			List<CityModel> cityList) {
		try {
			SAXTransformerFactory sff = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			TransformerHandler handler = sff.newTransformerHandler();
			Transformer transformer = handler.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// 网络传输文件目录
			File dir = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "city_shanxi_market.xml");
			// Deleting and recreating the file makes every write start from an empty file.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}

			Result result = new StreamResult(file);
			handler.setResult(result);
			handler.startDocument();
			// One attribute set is reused for all elements. It is cleared before each element so
			// attributes from the previous element do not carry over.
			AttributesImpl attr = new AttributesImpl();
			handler.startElement("", "", "market_inst", attr);

			for (int i = 0; i < cityList.size(); i++) {
				CityModel city = cityList.get(i);
				attr.clear();
				attr.addAttribute("", "", "CITY_ID", "", city.getCITY_ID());
				attr.addAttribute("", "", "CITY_NAME", "", city.getName());
				handler.startElement("", "", "city", attr);

				List<DistrictModel> districtList = city.getDistrictList();
				for (int j = 0; j < districtList.size(); j++) {
					DistrictModel town = districtList.get(j);
					attr.clear();
					attr.addAttribute("", "", "TOWN_NAME", "", town.getName());
					attr.addAttribute("", "", "TOWN_ID", "", town.getTOWN_ID());
					handler.startElement("", "", "town", attr);
					List<MarketInstModel> marketInstList = town.getMarketInstList();
					for (int k = 0; k < marketInstList.size(); k++) {
						MarketInstModel marketInst = marketInstList.get(k);
						attr.clear();
						attr.addAttribute("", "", "BANK_ORG_SHTNAME", "",
								marketInst.getBANK_ORG_NAME());
						// Example: city "C1", town "T1", bank code "B", org code "O" and name "N"
						// give "C1-T1-B-T1-O-N". The town ID appears twice.
						attr.addAttribute("", "", "PARAM", "",
								city.getCITY_ID()
										+ "-"
										+ town.getTOWN_ID()
										+ "-"
										+ marketInst.getBANK_CODE()
										+ "-"
										+ town.getTOWN_ID()
										+ "-"
										+ marketInst.getBANK_ORG_CODE()
										+ "-"
										+ marketInst.getBANK_ORG_NAME());
						handler.startElement("", "", "market_inst", attr);
						handler.endElement("", "", "market_inst");
					}
					handler.endElement("", "", "town");
				}

				handler.endElement("", "", "city");
			}
			handler.endElement("", "", "market_inst");
			handler.endDocument();
		} catch (TransformerFactoryConfigurationError t) {
			Logs.d("", t.getMessage());
		} catch (TransformerConfigurationException e) {
			Logs.d("", e.getMessage());
		} catch (IllegalArgumentException e) {
			Logs.d("", e.getMessage());
		} catch (IOException e) {
			Logs.d("", e.getMessage());
		} catch (SAXException e) {
			Logs.d("", e.getMessage());
			// On these two failures the partial file is removed, so parseMarketInstXML falls back
			// to the asset. IO and argument errors leave the file as it is.
			deleteMarketInstXML();
		} catch (Exception e) {
			Logs.d("", e.getMessage());
			deleteMarketInstXML();
		}
	}

	/**
	 * Resolves the same files-directory path that the writer and the reader use.
	 */
	private void deleteMarketInstXML() {
		File file = new File(MyApplication.getInstance().getFilesDir(), "city_shanxi_market.xml");
		if (file.exists()) {
			file.delete();
		}
	}

}
