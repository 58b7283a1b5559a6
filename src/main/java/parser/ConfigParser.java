package parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Writes a downloaded catalogue config into the resource database; true when it was taken.
 */
public interface ConfigParser {
    boolean parse(JSONObject config, Context context);
}
