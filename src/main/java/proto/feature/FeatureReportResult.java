package proto.feature;

import com.qq.taf.jce.JceStruct;

/** Response of command 3651; the outcome is in the reply's codes. */
public class FeatureReportResult extends JceStruct {
}
