/*
 * Reads soft-switch server settings from XML into a SoftSwitch object. createResponse yields a
 * SoftSwitch for codes 910100 and 910101, and parseField then routes 910100 to a single-address
 * reader and 910101 to a list reader. Both readers consume child elements until the enclosing end
 * tag and store p2p, control and nwgid on the SoftSwitch. getInstance hands out one shared parser,
 * and for any other code every method here returns null or false.
 */
package com.synelix.sdk.message.parse;

import android.text.TextUtils;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.core.setup.SoftSwitch.ServerAddress;
import com.synelix.sdk.network.ApiParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * 自定义软交换字段解析器.
 *
 */
public class SoftSwitchParser extends ApiParser {

    /**
     * Lazily creates the shared instance. The second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static SoftSwitchParser getInstance() {
        if (instance == null) {
            synchronized (SoftSwitchParser.class) {
                if (instance == null) {
                    instance = new SoftSwitchParser();
                }
            }
        }
        return instance;
    }

    @Override
    protected Response createResponse(int responseCode) {
        if (responseCode == 910100
                || responseCode == 910101) {
            return new SoftSwitch();
        }
        return null;
    }

    @Override
    protected Response createEmptyResponse(int responseCode) {
        return null;
    }

    @Override
    protected boolean parseMessage(XmlPullParser parser, Response response, int responseCode) {
        return false;
    }

    /**
     * Returns true when one of the two readers consumed the element, and false for any other code.
     */
    @Override
    protected boolean parseField(XmlPullParser parser, Response response, int responseCode) throws Exception {
        boolean readed = true;
        if (responseCode == 910100) {
            parseSwitchConfig(parser, response);
        } else if (responseCode == 910101) {
            parseSwitchList(parser, response);
        } else {
            readed = false;
        }
        return readed;
    }

    /**
     * 解析服务地址列表信息 {"clpss"}.
     *
     * @param parser   解析器实例
     * @param response 响应实体
     * @throws Exception 异常
     */
    private void parseSwitchList(XmlPullParser parser, Response response) throws Exception {
        // Each pass moves to the next tag, and an end tag means the enclosing list element has
        // closed. For example, two clpss children yield two ServerAddress entries, added in
        // document order.
        SoftSwitch responseResult = (SoftSwitch) response;
        while (true) {
            int result = parser.nextTag();
            if (result == XmlPullParser.END_TAG) {
                return;
            } else {
                String tag = parser.getName();
                // clpss is matched case-insensitively, unlike the other tags here;
                // TextUtils.isEmpty also covers a null name.
                if (!TextUtils.isEmpty(tag) && "clpss".equals(tag.toLowerCase())) {
                    ServerAddress serverAddress = new ServerAddress();
                    // Reads the ip and port children of one clpss element until its end tag. The
                    // address is added only after that, and it is added even when neither child
                    // was present.
                    while (true) {
                        int nextTag = parser.nextTag();
                        if (nextTag != XmlPullParser.END_TAG) {
                            parseServerAddress(parser, serverAddress);
                        } else {
                            break;
                        }
                    }
                    responseResult.addServerAddress(serverAddress);
                } else if (tag.equals("p2p")) {
                    String temp = parser.nextText();
                    if (temp == null || temp.equals("")) {
                        // An empty value skips the setter. The parser already sits on this
                        // element's end tag, so the outer loop goes on to the next sibling.
                        continue;
                    }
                    // p2p, control and nwgid are trimmed before they are stored.
                    responseResult.setP2p(temp.trim());
                } else if (tag.equals("control")) {
                    String temp = parser.nextText();
                    if (temp == null || temp.equals("")) {
                        continue;
                    }
                    responseResult.setControl(temp.trim());
                } else if (tag.equals("nwgid")) {
                    String temp = parser.nextText();
                    if (temp == null || temp.equals("")) {
                        continue;
                    }
                    responseResult.setNwgid(temp.trim());
                } else {
                    // Unknown children have their text read and discarded; they must hold only
                    // text for nextText to accept them.
                    parser.nextText();
                }
            }
        }
    }

    /**
     * 解析服务地址 {单个}.
     *
     * @param parser   解析器实例
     * @param response 响应实体
     * @throws Exception 异常
     */
    private void parseSwitchConfig(XmlPullParser parser, Response response) throws Exception {
        // Unlike the list reader, this one finds ip and port directly inside the enclosing element
        // and uses them to fill a single ServerAddress.
        SoftSwitch responseResult = (SoftSwitch) response;
        ServerAddress serverAddress = new ServerAddress();
        while (true) {
            int result = parser.nextTag();
            if (result == XmlPullParser.END_TAG) {
                // The address is added exactly once, when the enclosing end tag is reached,
                // whether or not ip or port were found.
                responseResult.addServerAddress(serverAddress);
                return;
            }
            String tag = parser.getName();
            if (tag.equals("p2p")) {
                String temp = parser.nextText();
                if (temp == null || temp.equals("")) {
                    continue;
                }
                responseResult.setP2p(temp.trim());
            } else if (tag.equals("control")) {
                String temp = parser.nextText();
                if (temp == null || temp.equals("")) {
                    continue;
                }
                responseResult.setControl(temp.trim());
            } else if (tag.equals("nwgid")) {
                String temp = parser.nextText();
                if (temp == null || temp.equals("")) {
                    continue;
                }
                responseResult.setNwgid(temp.trim());
            } else if (tag.equals("ip")) {
                String temp = parser.nextText();
                if (temp == null || temp.equals("")) {
                    continue;
                }
                // ip and port are stored without trimming, unlike p2p, control and nwgid.
                serverAddress.setIp(temp);
            } else if (tag.equals("port")) {
                String temp = parser.nextText();
                if (temp == null || temp.equals("")) {
                    continue;
                }
                serverAddress.setPort(temp);
            } else {
                parser.nextText();
            }
        }
    }

    /**
     * 解析服务地址信息.
     *
     * @param parser   解析器实例
     * @param address  服务地址
     * @throws Exception 异常
     */
    private static void parseServerAddress(XmlPullParser parser, ServerAddress address) throws Exception {
        // Called with the parser on a child's start tag. An empty ip or port leaves the address
        // unchanged, and other children have their text read and discarded.
        String tag = parser.getName();
        if (tag.equals("ip")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            address.setIp(temp);
        } else if (tag.equals("port")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            address.setPort(temp);
        } else {
            parser.nextText();
        }
    }

    private static final String TAG = SoftSwitchParser.class.getSimpleName();

    /**
     * Holds the shared parser built by getInstance; it stays null until the first call.
     */
    private static SoftSwitchParser instance = null;

}
