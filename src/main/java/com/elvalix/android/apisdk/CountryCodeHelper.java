/*
 * Builds a table from uppercase two-letter region keys to calling-code digit strings. The table is
 * one static Hashtable that getISO2PhoneMapping wipes, refills and then returns. Callers receive
 * that shared instance itself, so every caller holds the same object, and any entries they add or
 * change are lost at the next call. Values are bare digits with no plus sign, several keys share a
 * value, and four keys map to an empty string.
 */
package com.elvalix.android.apisdk;

import java.util.Hashtable;

/*
 * Helper class used to find PhoneCountryCode based on ISO2 code.
 */

public class CountryCodeHelper {

	/**
	 * Created empty when the class loads and filled only by getISO2PhoneMapping, so package code
	 * reading it directly before the first call finds no entries.
	 */
	static final Hashtable<String, String> _ccMapping = new Hashtable<String, String>();

	/**
	 * Returns the live static table, not a copy. Lookups are case-sensitive, so get("us") returns
	 * null while get("US") returns "1". get(null) throws NullPointerException because Hashtable
	 * rejects null keys.
	 */
	public static Hashtable<String, String> getISO2PhoneMapping() {
		// Clearing first drops anything a caller added or removed since the previous call, so each
		// call restores the listed pairs.
		_ccMapping.clear();
		
		// Hashtable does not preserve insertion order, so iterating the table will not list keys
		// in the order written here.
		_ccMapping.put("US", "1");
		_ccMapping.put("AF", "93");
		_ccMapping.put("AL", "355");
		_ccMapping.put("DZ", "213");
		// Many keys share the value "1" with US, so a reverse lookup from code to key is not
		// unique.
		_ccMapping.put("AS", "1");
		_ccMapping.put("AD", "376");
		_ccMapping.put("AO", "244");
		_ccMapping.put("AI", "1");
		_ccMapping.put("AQ", "672");
		_ccMapping.put("AG", "1");
		_ccMapping.put("AR", "54");
		_ccMapping.put("AM", "374");
		_ccMapping.put("AW", "297");
		_ccMapping.put("AU", "61");
		_ccMapping.put("AT", "43");
		_ccMapping.put("AZ", "994");
		_ccMapping.put("BS", "1");
		_ccMapping.put("BH", "973");
		_ccMapping.put("BD", "880");
		_ccMapping.put("BB", "1");
		_ccMapping.put("BY", "375");
		_ccMapping.put("BE", "32");
		_ccMapping.put("BZ", "501");
		_ccMapping.put("BJ", "229");
		_ccMapping.put("BM", "1");
		_ccMapping.put("BT", "975");
		_ccMapping.put("BO", "591");
		_ccMapping.put("BA", "387");
		_ccMapping.put("BW", "267");
		_ccMapping.put("BR", "55");
		// One of four keys mapped to an empty string, with JE, SJ and EH. containsKey is true for
		// them but the value has no digits, so a null check alone does not catch them.
		_ccMapping.put("IO", "");
		_ccMapping.put("VG", "1");
		_ccMapping.put("BN", "673");
		_ccMapping.put("BG", "359");
		_ccMapping.put("BF", "226");
		_ccMapping.put("MM", "95");
		_ccMapping.put("BI", "257");
		_ccMapping.put("KH", "855");
		_ccMapping.put("CM", "237");
		_ccMapping.put("CA", "1");
		_ccMapping.put("CV", "238");
		_ccMapping.put("KY", "1");
		_ccMapping.put("CF", "236");
		_ccMapping.put("TD", "235");
		_ccMapping.put("CL", "56");
		_ccMapping.put("CN", "86");
		// CX and CC share 61 with AU, another value that maps back to several keys.
		_ccMapping.put("CX", "61");
		_ccMapping.put("CC", "61");
		_ccMapping.put("CO", "57");
		_ccMapping.put("KM", "269");
		_ccMapping.put("CK", "682");
		_ccMapping.put("CR", "506");
		_ccMapping.put("HR", "385");
		_ccMapping.put("CU", "53");
		_ccMapping.put("CY", "357");
		_ccMapping.put("CZ", "420");
		_ccMapping.put("CD", "243");
		_ccMapping.put("DK", "45");
		_ccMapping.put("DJ", "253");
		_ccMapping.put("DM", "1");
		_ccMapping.put("DO", "1");
		_ccMapping.put("EC", "593");
		_ccMapping.put("EG", "20");
		_ccMapping.put("SV", "503");
		_ccMapping.put("GQ", "240");
		_ccMapping.put("ER", "291");
		_ccMapping.put("EE", "372");
		_ccMapping.put("ET", "251");
		_ccMapping.put("FK", "500");
		_ccMapping.put("FO", "298");
		_ccMapping.put("FJ", "679");
		_ccMapping.put("FI", "358");
		_ccMapping.put("FR", "33");
		_ccMapping.put("PF", "689");
		_ccMapping.put("GA", "241");
		_ccMapping.put("GM", "220");
		_ccMapping.put("GE", "995");
		_ccMapping.put("DE", "49");
		_ccMapping.put("GH", "233");
		_ccMapping.put("GI", "350");
		_ccMapping.put("GR", "30");
		_ccMapping.put("GL", "299");
		_ccMapping.put("GD", "1");
		_ccMapping.put("GU", "1");
		_ccMapping.put("GT", "502");
		_ccMapping.put("GN", "224");
		_ccMapping.put("GW", "245");
		_ccMapping.put("GY", "592");
		_ccMapping.put("HT", "509");
		// VA shares 39 with IT, which is added further down.
		_ccMapping.put("VA", "39");
		_ccMapping.put("HN", "504");
		_ccMapping.put("HK", "852");
		_ccMapping.put("HU", "36");
		_ccMapping.put("IS", "354");
		_ccMapping.put("IN", "91");
		_ccMapping.put("ID", "62");
		_ccMapping.put("IR", "98");
		_ccMapping.put("IQ", "964");
		_ccMapping.put("IE", "353");
		// IM shares 44 with GB near the end of the list.
		_ccMapping.put("IM", "44");
		_ccMapping.put("IL", "972");
		_ccMapping.put("IT", "39");
		_ccMapping.put("CI", "225");
		_ccMapping.put("JM", "1");
		_ccMapping.put("JP", "81");
		_ccMapping.put("JE", "");
		_ccMapping.put("JO", "962");
		// KZ and RU both map to 7.
		_ccMapping.put("KZ", "7");
		_ccMapping.put("KE", "254");
		_ccMapping.put("KI", "686");
		_ccMapping.put("KW", "965");
		_ccMapping.put("KG", "996");
		_ccMapping.put("LA", "856");
		_ccMapping.put("LV", "371");
		_ccMapping.put("LB", "961");
		_ccMapping.put("LS", "266");
		_ccMapping.put("LR", "231");
		_ccMapping.put("LY", "218");
		_ccMapping.put("LI", "423");
		_ccMapping.put("LT", "370");
		_ccMapping.put("LU", "352");
		_ccMapping.put("MO", "853");
		_ccMapping.put("MK", "389");
		_ccMapping.put("MG", "261");
		_ccMapping.put("MW", "265");
		_ccMapping.put("MY", "60");
		_ccMapping.put("MV", "960");
		_ccMapping.put("ML", "223");
		_ccMapping.put("MT", "356");
		_ccMapping.put("MH", "692");
		_ccMapping.put("MR", "222");
		_ccMapping.put("MU", "230");
		_ccMapping.put("YT", "262");
		_ccMapping.put("MX", "52");
		_ccMapping.put("FM", "691");
		_ccMapping.put("MD", "373");
		_ccMapping.put("MC", "377");
		_ccMapping.put("MN", "976");
		_ccMapping.put("ME", "382");
		_ccMapping.put("MS", "1");
		_ccMapping.put("MA", "212");
		_ccMapping.put("MZ", "258");
		_ccMapping.put("NA", "264");
		_ccMapping.put("NR", "674");
		_ccMapping.put("NP", "977");
		_ccMapping.put("NL", "31");
		_ccMapping.put("AN", "599");
		_ccMapping.put("NC", "687");
		_ccMapping.put("NZ", "64");
		_ccMapping.put("NI", "505");
		_ccMapping.put("NE", "227");
		_ccMapping.put("NG", "234");
		_ccMapping.put("NU", "683");
		_ccMapping.put("KP", "850");
		_ccMapping.put("MP", "1");
		_ccMapping.put("NO", "47");
		_ccMapping.put("OM", "968");
		_ccMapping.put("PK", "92");
		_ccMapping.put("PW", "680");
		_ccMapping.put("PA", "507");
		_ccMapping.put("PG", "675");
		_ccMapping.put("PY", "595");
		_ccMapping.put("PE", "51");
		_ccMapping.put("PH", "63");
		_ccMapping.put("PN", "870");
		_ccMapping.put("PL", "48");
		_ccMapping.put("PT", "351");
		_ccMapping.put("PR", "1");
		_ccMapping.put("QA", "974");
		_ccMapping.put("CG", "242");
		_ccMapping.put("RO", "40");
		_ccMapping.put("RU", "7");
		_ccMapping.put("RW", "250");
		_ccMapping.put("BL", "590");
		_ccMapping.put("SH", "290");
		_ccMapping.put("KN", "1");
		_ccMapping.put("LC", "1");
		_ccMapping.put("MF", "1");
		_ccMapping.put("PM", "508");
		_ccMapping.put("VC", "1");
		_ccMapping.put("WS", "685");
		_ccMapping.put("SM", "378");
		_ccMapping.put("ST", "239");
		_ccMapping.put("SA", "966");
		_ccMapping.put("SN", "221");
		_ccMapping.put("RS", "381");
		_ccMapping.put("SC", "248");
		_ccMapping.put("SL", "232");
		_ccMapping.put("SG", "65");
		_ccMapping.put("SK", "421");
		_ccMapping.put("SI", "386");
		_ccMapping.put("SB", "677");
		_ccMapping.put("SO", "252");
		_ccMapping.put("ZA", "27");
		_ccMapping.put("KR", "82");
		_ccMapping.put("ES", "34");
		_ccMapping.put("LK", "94");
		_ccMapping.put("SD", "249");
		_ccMapping.put("SR", "597");
		_ccMapping.put("SJ", "");
		_ccMapping.put("SZ", "268");
		_ccMapping.put("SE", "46");
		_ccMapping.put("CH", "41");
		_ccMapping.put("SY", "963");
		_ccMapping.put("TW", "886");
		_ccMapping.put("TJ", "992");
		_ccMapping.put("TZ", "255");
		_ccMapping.put("TH", "66");
		_ccMapping.put("TL", "670");
		_ccMapping.put("TG", "228");
		_ccMapping.put("TK", "690");
		_ccMapping.put("TO", "676");
		_ccMapping.put("TT", "1");
		_ccMapping.put("TN", "216");
		_ccMapping.put("TR", "90");
		_ccMapping.put("TM", "993");
		_ccMapping.put("TC", "1");
		_ccMapping.put("TV", "688");
		_ccMapping.put("UG", "256");
		_ccMapping.put("UA", "380");
		_ccMapping.put("AE", "971");
		_ccMapping.put("GB", "44");
		_ccMapping.put("UY", "598");
		_ccMapping.put("VI", "1");
		_ccMapping.put("UZ", "998");
		_ccMapping.put("VU", "678");
		_ccMapping.put("VE", "58");
		_ccMapping.put("VN", "84");
		_ccMapping.put("WF", "681");
		_ccMapping.put("EH", "");
		_ccMapping.put("YE", "967");
		_ccMapping.put("ZM", "260");
		_ccMapping.put("ZW", "263");

		// Returning the static field hands out the same object on every call, so references kept
		// from earlier calls see this refill too.
		return _ccMapping;
	}
}
