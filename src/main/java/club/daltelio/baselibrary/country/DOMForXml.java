/*
 * Parses the bundled country XML asset into a list of CountryCode records, built once when the
 * singleton is created. getCountriesByCode turns a comma-separated code string into the matching
 * records and flags the one that equals the current country code from CountryUtils.
 * getAllCountries and getCountriesByCode both reload the asset while the list is empty, so a
 * failed first parse is retried on later calls.
 */
package club.daltelio.baselibrary.country;

import android.util.Log;
import android.util.Xml;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DOMForXml {

    /**
     * Shared list filled by loadCountries; callers of getAllCountries receive this same list.
     */
    private ArrayList<CountryCode> countryCodes;

    private static DOMForXml instance;

    private DOMForXml() {
        countryCodes = new ArrayList<>();
        // Parsing happens in the constructor, so the first getInstance call pays for reading the
        // asset.
        loadCountries();
    }

    public static DOMForXml getInstance() {
        if (instance == null) {
            instance = new DOMForXml();
        }

        return instance;
    }

    @SuppressWarnings("all")
    private void loadCountries() {
        InputStream is = null;
        try {

            is = BaseApplication.instance.getResources().getAssets()
                    .open("res_country_data.xml");

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");

            int type = parser.getEventType();
            CountryCode country = null;
            // The parser walks the events in order: a "record" start opens a new CountryCode,
            // "field" children fill it, and the "record" end appends it.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            country = new CountryCode();
                        }

                        // Fields that appear outside a record are ignored, because country is null
                        // there.
                        if (country != null) {
                            if ("field".equals(parser.getName())) {
                                // The field's first attribute names the field, so the attribute
                                // order in the asset matters.
                                Log.d("field", parser.getAttributeValue(0));

                                if ("name".equals(parser.getAttributeValue(0))) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its end tag, so the next loop step moves past the field.
                                    String name = parser.nextText();
                                    country.setName(name);
                                } else if ("code".equals(parser.getAttributeValue(0))) {
                                    country.setCode(parser.nextText());
                                } else {
                                    // Unknown fields are still read so the parser skips past their
                                    // content.
                                    parser.nextText();
                                }

                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            // A record is added only at its end tag, after all of its fields have
                            // been set.
                            countryCodes.add(country);
                            country = null;
                        }
                        break;

                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error, the records added so far stay in the list.
            ActionLog.INSTANCE.log("dom_parse", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            ActionLog.INSTANCE.log("dom_parse", e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    ActionLog.INSTANCE.log("dom_parse", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据逗号分隔的国家code从xml数据中取出对应的国家
     */
    public List<CountryCode> getCountriesByCode(String selectCountryNames) {
        List<CountryCode> countriesByCode = new ArrayList<>();
        try {
            // 获取数据
            if (StringUtils.isEmpty(selectCountryNames)) {
                // The code list is chosen in order: the argument, then the stored country string,
                // then "gb,us", which is also saved.
                selectCountryNames = PreferenceStorageUtils.getInstance().getCountry();
            }

            if (StringUtils.isEmpty(selectCountryNames)) {
                selectCountryNames = "gb,us";
                PreferenceStorageUtils.getInstance().setCountry(selectCountryNames);
            }

            String[] codeSplit = selectCountryNames.split(",");

            if (countryCodes.size() == 0) {
                // An empty list means the earlier parse produced nothing, so the asset is read
                // again.
                loadCountries();
            }

            for (int i = 0; i < codeSplit.length; i++) {
                // Input codes are lowercased, but stored codes are compared exactly, so "GB"
                // matches only a record whose code is "gb".
                codeSplit[i] = codeSplit[i].toLowerCase();
                for (int j = 0; j < countryCodes.size(); j++) {
                    // Results follow the order of the input string, and a code listed twice is
                    // added twice.
                    if (countryCodes.get(j).getCode().equals(codeSplit[i])) {
                        countriesByCode.add(countryCodes.get(j));
                    }
                }
            }

            // 给当前选中的国家设置为true
            String currentCode = CountryUtils.getCurrentCountryCode();
            for (int i = 0; i < countriesByCode.size(); i++) {
                CountryCode countryCode = countriesByCode.get(i);
                // This flag is set on the shared records, so it also shows up in later
                // getAllCountries results.
                countryCode.setCurrent(countryCode.getCode().equals(currentCode));
            }

        } catch (Exception e) {
            // Any exception is logged, and the matches collected so far are still returned.
            ActionLog.INSTANCE.log("dom_get", e.getMessage());
            e.printStackTrace();
        }

        return countriesByCode;
    }

    public List<CountryCode> getAllCountries() {
        if (countryCodes.size() == 0) {
            loadCountries();
        }
        // The internal list is returned directly, so changes made by the caller affect later
        // lookups.
        return countryCodes;
    }

}
