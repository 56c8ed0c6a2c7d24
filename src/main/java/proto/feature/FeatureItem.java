/*
 * Plain struct whose field names become its JSON keys; the test reads code, count and time back by
 * those names.
 */
package proto.feature;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** One counted event: its code, Unix time in seconds, count and optional parameters. */
public class FeatureItem extends JceStruct {

    public int code;
    public int time;
    public int count;
    public ArrayList<Integer> intParams;
    public ArrayList<String> stringParams;
}
