// Stand-in for the face-check service SDK's com.chinaums.opensdk.cons.OpenNetConst: its environments.
package com.chinaums.opensdk.cons;

public class OpenNetConst {
    public enum Environment {
        PROD, TEST, UAT
    }
}
