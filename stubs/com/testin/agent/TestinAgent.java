package com.testin.agent;

import android.content.Context;

/**
 * Stand-in for the Testin crash-report agent: no registry serves it and it reports to its
 * maker's servers. 不做任何事.
 */
public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
    }
}
