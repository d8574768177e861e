/* Stand-in for the engine's org.cocos2dx.utils.PSNative (not served); init is the only member called. */
package org.cocos2dx.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSNative {
    public static void init(Cocos2dxActivity context) {
    }
}
