/*
 * Parses assets/template.xml once, in the constructor, with a pull parser, and keeps the templates
 * by name for getTemplate. Each template start tag starts a new Bundle, and param tags fill it
 * until the next template tag. A param that comes before any template is ignored. A read or parse
 * error is logged and keeps the templates read up to that point.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.wellebex.gmubase.utils.LogUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取 assets/template.xml：
 * <pre>
 * &lt;templates&gt;
 *     &lt;template name="main" class="com.wellebex.frameworkgmu.GMUActivity"&gt;
 *         &lt;param name="key" value="value"/&gt;
 *     &lt;/template&gt;
 * &lt;/templates&gt;
 * </pre>
 * 每个 param 作为字符串放入该模板的 Bundle。
 */
public class TemplateParser {
    private static final String TAG = "TemplateParser";
    private static final String TEMPLATE_FILE = "template.xml";
    private final Map<String, TemplateItem> mTemplates = new HashMap<String, TemplateItem>();

    public TemplateParser(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(TEMPLATE_FILE);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Points to the most recent template's Bundle. End tags are not tracked, so a param
            // after a closed template still joins that template.
            Bundle bundle = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("template".equals(parser.getName())) {
                    bundle = new Bundle();
                    // A later template with the same name replaces the earlier one. A missing
                    // attribute is stored as null.
                    mTemplates.put(parser.getAttributeValue(null, "name"),
                            new TemplateItem(parser.getAttributeValue(null, "class"), bundle));
                } else if ("param".equals(parser.getName()) && bundle != null) {
                    bundle.putString(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "can't read " + TEMPLATE_FILE, e);
        } finally {
            if (in != null) {
                try {
                    // Errors while closing are ignored, since the templates are already read.
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * @return 名为 name 的模板，未定义时为 null
     */
    public TemplateItem getTemplate(String name) {
        return mTemplates.get(name);
    }
}
