package com.ixrorio.hsp.auth.lnc;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ixrorio.hsp.ui.ResourceUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HSP platform's launching-zone info, read once from the app's
 * res/xml/hsp_launching_zone.xml: {@code <launchingZone zone="real|alpha">} holding
 * {@code <loginUrl name value/>} and {@code <idp name id secret clientId/>} entries.
 */
public class LncInfoManager {
    private static String zone;
    private static final Map<String, String> loginUrls = new HashMap<String, String>();
    private static final Map<String, LncIdpInfo> idps = new HashMap<String, LncIdpInfo>();

    /** The IdP's entry, or null when the zone names no such IdP. */
    public static LncIdpInfo getIdpInfo(String idp) {
        load(ResourceUtil.getContext());
        return idps.get(idp);
    }

    public static Map<String, String> getLoginUrlMap() {
        load(ResourceUtil.getContext());
        return loginUrls;
    }

    public static String getZone(Context context) {
        load(context);
        return zone;
    }

    private static synchronized void load(Context context) {
        if (zone != null) {
            return;
        }
        int id = context.getResources().getIdentifier("hsp_launching_zone", "xml", context.getPackageName());
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                switch (parser.getName()) {
                    case "launchingZone":
                        zone = parser.getAttributeValue(null, "zone");
                        break;
                    case "loginUrl":
                        loginUrls.put(name, parser.getAttributeValue(null, "value"));
                        break;
                    case "idp":
                        idps.put(name, new LncIdpInfo(parser.getAttributeValue(null, "id"),
                                parser.getAttributeValue(null, "secret"), parser.getAttributeValue(null, "clientId")));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read res/xml/hsp_launching_zone.xml", e);
        }
    }
}
