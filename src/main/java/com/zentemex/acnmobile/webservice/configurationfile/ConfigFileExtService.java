/*
 * Fetches a program's configuration in one language from the SOAP service and turns the XML answer
 * into a ConfigFileEntity. getConfigFile first calls getServerResponse, which passes the endpoint
 * values and paired parameter names and values to Communication.getSoap, and then
 * parseConfigFileResponse walks the answer with a pull parser. Each recognised element becomes a
 * new entity, filled by setAttributes through reflection from the element's attributes and
 * appended to the matching list in document order.
 */
package com.zentemex.acnmobile.webservice.configurationfile;

import com.zentemex.acnmobile.common.entity.ConfigFileEntity;
import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.Product;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.webservice.Communication;
import com.zentemex.acnmobile.webservice.authentication.AuthenticationExtService;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigFileExtService {

	public ConfigFileEntity getConfigFile(String programId, String language) throws Exception {
		String soapResponse = getServerResponse(programId, language);
		return parseConfigFileResponse(soapResponse);
	}

	private String getServerResponse(String programId, String language) throws Exception {
		// Creating parameters for SOAP call
		String SOAP_ACTION = "http://auth.soap.example/GetConfigFile";
		String METHOD_NAME = "GetConfigFile";
		String NAMESPACE = "http://auth.soap.example/";

		// URL of the configuration file service, beside the authentication service
		String URL = AuthenticationExtService.getServiceRoot() + "configfile.asmx";

		// The four endpoint values are passed by position: action, method name, namespace, then
		// address.
		String[] endPointParams = new String[] { SOAP_ACTION, METHOD_NAME,
				NAMESPACE, URL };
		// Names and values pair up by index, so both arrays need the same length and order.
		String[] inputParameters = new String[] { "Auth_ID", "Auth_PW",
				"ProgramID", "Language" };
		String[] inputValues = new String[] { "YOUR_AUTH_ID",
				"YOUR_AUTH_PASSWORD", programId, language };
		return Communication.getSoap(endPointParams, inputParameters, inputValues, true);
	}

	// Parses the SOAP response: the result tag holds the code, and each item is one element whose
	// attributes are named after the entity's fields.
	private ConfigFileEntity parseConfigFileResponse(String soapResponse) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespaces off, getName returns names as written, prefix included, so only
		// unprefixed tags match the names tested below.
		factory.setNamespaceAware(false);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(soapResponse));

		ConfigFileEntity configFile = new ConfigFileEntity();
		// Every list starts empty, so an answer with no items of a kind still gives an empty list,
		// never null.
		configFile.setLandingPages(new Vector<LandingPage>());
		configFile.setTabItems(new Vector<TabItem>());
		configFile.setSlideItems(new Vector<SlideItem>());
		configFile.setIcons(new Vector<Icon>());
		configFile.setProducts(new Vector<Product>());

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("GetConfigFileResult")) {
					// An absent attribute reads as null, so a missing code or version stays null.
					configFile.setResultCode(parser.getAttributeValue(null, "ResultCode"));
					configFile.setErrMessage(parser.getAttributeValue(null, "ErrMessage"));
					configFile.setVersion(parser.getAttributeValue(null, "Version"));
				} else if (name.equals("LandingPage")) {
					configFile.getLandingPages().add(setAttributes(parser, new LandingPage()));
				} else if (name.equals("TabItem")) {
					configFile.getTabItems().add(setAttributes(parser, new TabItem()));
				} else if (name.equals("SlideItem")) {
					configFile.getSlideItems().add(setAttributes(parser, new SlideItem()));
				} else if (name.equals("Icon")) {
					configFile.getIcons().add(setAttributes(parser, new Icon()));
				} else if (name.equals("Product")) {
					configFile.getProducts().add(setAttributes(parser, new Product(false)));
				}
			}
			// Nested elements are visited too, so an item at any depth of the answer is picked up.
			eventType = parser.next();
		}
		return configFile;
	}

	// Each attribute goes to the setter of the same name, as text or as a number.
	private static <T> T setAttributes(XmlPullParser parser, T entity) throws Exception {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			// E.g. an attribute named Title gives setTitle; matching ignores case, so title or
			// TITLE reach the same setter.
			String setterName = "set" + parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			for (Method method : entity.getClass().getMethods()) {
				// Each one-argument method of that name is tried; attributes whose setter takes
				// neither String nor Integer are skipped without notice, and attributes with no
				// setter are dropped.
				if (method.getName().equalsIgnoreCase(setterName) && method.getParameterTypes().length == 1) {
					Class<?> type = method.getParameterTypes()[0];
					if (type == String.class) {
						method.invoke(entity, value);
					} else if (type == Integer.class) {
						// Text that is not a whole number, such as 12a or an empty value, throws
						// NumberFormatException and ends the whole parse.
						method.invoke(entity, Integer.valueOf(value));
					}
				}
			}
		}
		return entity;
	}
}
