/*
 * The event list starts empty, so a fresh report serializes with an empty array rather than null.
 */
package proto.feature;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/** Request of command 3651: the app's counted events. */
public class FeatureReport extends JceStruct {

    public ArrayList<FeatureItem> items = new ArrayList<>();
}
