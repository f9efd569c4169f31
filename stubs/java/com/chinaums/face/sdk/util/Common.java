// Stand-in for the face-check service SDK's com.chinaums.face.sdk.util.Common: the chosen environment.
package com.chinaums.face.sdk.util;

import com.chinaums.opensdk.cons.OpenNetConst;

public class Common {
    public static OpenNetConst.Environment currentEnvironment = OpenNetConst.Environment.PROD;
}
