/*
 * Authenticates a password against the AuthorizeLogin SOAP service and turns the reply into a
 * UserSession. authenticate first builds the request and sends it through Communication.getSoap,
 * then walks the raw response XML with a pull parser, copying the attributes of the
 * AuthorizeLoginResult element and its text into the session.
 */
package com.zentemex.acnmobile.webservice.authentication;

import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.webservice.Communication;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthenticationExtService {

	/**
	 * The root address of the SOAP services; the system property acnmobile.service.root points
	 * the app at another server.
	 */
	public static String getServiceRoot() {
		return System.getProperty("acnmobile.service.root", "https://public.soap.example/mobileauth/");
	}

	public UserSession authenticate(String password) throws Exception {
		String soapResponse = getServerResponse(password);
		return parseAuthenticationResponse(soapResponse);
	}

	private String getServerResponse(String password) throws IOException,
			XmlPullParserException {
		// Creating parameters for SOAP call
		String SOAP_ACTION = "http://auth.soap.example/AuthorizeLogin";
		String METHOD_NAME = "AuthorizeLogin";
		String NAMESPACE = "http://auth.soap.example/";
		
		// URL for authentication
		String URL = getServiceRoot() + "authlink.asmx";

		String[] endPointParams = new String[] { SOAP_ACTION, METHOD_NAME,
				NAMESPACE, URL };
		String[] inputParameters = new String[] { "Auth_ID", "Auth_PW",
				"Encrypted_Value" };
		// The password goes in the third slot, pairing by index with Encrypted_Value; the first
		// two values pair with Auth_ID and Auth_PW.
		String[] inputValues = new String[] { "YOUR_AUTH_ID",
				"YOUR_AUTH_PASSWORD", password };
		// true sets the envelope's dotNet flag for this .asmx endpoint.
		String soapResponse = Communication.getSoap(
				endPointParams, inputParameters, inputValues, true);
		return soapResponse;
	}


	// Parses the SOAP response and instantiates UserSession object with the information.
	private UserSession parseAuthenticationResponse(String soapResponse)
			throws XmlPullParserException, IOException {
		
		//Setting up the PULL parser
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespace awareness off, getName returns the tag name as written, so a prefixed
		// form such as soap:AuthorizeLoginResult would not match.
		factory.setNamespaceAware(false);
		XmlPullParser parser = factory.newPullParser();
		UserSession authenticationResponse = null;
		boolean inResult = false;
		parser.setInput(new StringReader(soapResponse));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_DOCUMENT) {
				// START_DOCUMENT is the parser's first event, so the session exists before any
				// result tag is read.
				authenticationResponse = new UserSession();
			} else if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals("AuthorizeLoginResult")) {
				inResult = true;
				authenticationResponse.setCode(parser.getAttributeValue(null,
						"ResultCode"));
				authenticationResponse.setDescription(parser.getAttributeValue(
						null, "ErrMessage"));
				// A missing COLA attribute makes toUpperCase throw NullPointerException, which
				// leaves authenticate.
				authenticationResponse.setLanguage(parser.getAttributeValue(
						null, "COLA").toUpperCase());
				authenticationResponse.setTmpPwd(parser.getAttributeValue(null,
						"TmpPwd"));
				authenticationResponse.setAlias(parser.getAttributeValue(null,
						"Alias"));
				authenticationResponse.setProgramId(parser.getAttributeValue(
						null, "ProgramID"));
				// Both counts must be present decimal integers: "3" gives 3, while an absent or
				// empty value makes parseInt throw NumberFormatException.
				authenticationResponse.setDaysAfterLogin(new Integer(Integer
						.parseInt(parser.getAttributeValue(null,
								"Days_After_Login"))));
				authenticationResponse.setNumberOfLogins(new Integer(Integer
						.parseInt(parser.getAttributeValue(null,
								"Number_Of_Logins_After_Expiration"))));
			} else if (eventType == XmlPullParser.END_TAG) {
				// Any end tag clears inResult, so text after a child element inside the result is
				// not taken as the token.
				inResult = false;
			} else if (eventType == XmlPullParser.TEXT && inResult) {
				// The token is the text of the result element
				authenticationResponse.setToken(parser.getText());
			}
			eventType = parser.next();
		}
		// Without an AuthorizeLoginResult tag, the session is returned with no values set.
		return authenticationResponse;
	}

}
