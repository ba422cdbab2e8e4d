/*
 * Runs init on five SDK helper classes in a fixed order, handing each call to CommonUtils.tryLogic
 * as a separate lambda instead of calling it directly.
 */
package com.cocos.game;

import com.lorrelix.commonutils.CommonUtils;

import lib.badambiz.adjust.AdjustUtils;
import lib.badambiz.facebook.Facebook;
import lib.badambiz.google.Google;
import lib.badambiz.thinking.ThinkingHelper;
import lib.badambiz.vap.VapUtils;

public class Init {
    public static void init() {
        CommonUtils.tryLogic(() -> Google.init());
        CommonUtils.tryLogic(() -> Facebook.init());
        CommonUtils.tryLogic(() -> ThinkingHelper.init());
        CommonUtils.tryLogic(() -> AdjustUtils.init());
        CommonUtils.tryLogic(() -> VapUtils.init());
    }
}
