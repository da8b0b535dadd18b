/*
 * Maps a platform key to the fully qualified class names of that platform's API and application
 * implementations, and builds instances of those classes by reflection on demand. Both tables are
 * filled once in the static initializer, before either factory method can run. createApi and
 * createApplication each look the key up in their own table, pass the name to
 * ReflectUtils.newInstance and cast the result to the base type. They throw a RuntimeException
 * when no object comes back.
 */
package com.lanrato.riversdk.core.factory;

import com.lanrato.riversdk.core.base.RiverSDKBaseApi;
import com.lanrato.riversdk.core.base.RiverSDKBaseApplication;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.common.utils.ReflectUtils;

public class PlatformFactory {

    /**
     * Platform key to API class name. This table and applicationClassNames are looked up
     * independently, so a platform needs an entry in both for both factory methods to serve it.
     */
    private static final DataBundle apiClassNames = new DataBundle();
    private static final DataBundle applicationClassNames = new DataBundle();

    static {
        registerApiClasses();
        registerApplicationClasses();
    }

    /**
     *
     * 注册各个平台Api类名 支持扩展
     */
    private static void registerApiClasses() {
        // To add a platform, register a key here and the same key in registerApplicationClasses;
        // the keys must match exactly because both tables are looked up with the same platform
        // string.
        apiClassNames.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        apiClassNames.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        apiClassNames.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        apiClassNames.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        apiClassNames.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        apiClassNames.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        apiClassNames.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        apiClassNames.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
    }

    /**
     *
     * 注册各个平台Application类名 支持扩展
     */
    private static void registerApplicationClasses() {
        applicationClassNames.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        applicationClassNames.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        applicationClassNames.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        applicationClassNames.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        applicationClassNames.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        applicationClassNames.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        applicationClassNames.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        applicationClassNames.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
    }

    /**
     * Resolves the class name registered for the platform (for example "kr37" yields the
     * KoreaSDKApi class name) and instantiates it. A null result becomes a RuntimeException naming
     * both the class and the platform. An object of an unrelated type fails instead at the cast.
     */
    public static RiverSDKBaseApi createApi(String platform){
        String clazzName = apiClassNames.getStringData(platform);
        Object obj = ReflectUtils.newInstance(clazzName);

        if (obj == null) {
            throw new RuntimeException(clazzName + " RiverSDK:Create " + platform + " RiverSDKBaseApi Object Failed");
        }
        return (RiverSDKBaseApi)obj;
    }


    /**
     * Follows the same lookup, reflect and cast path as createApi, but against the application
     * table and casting to RiverSDKBaseApplication.
     */
    public static RiverSDKBaseApplication createApplication(String platform) {
        String clazzName = applicationClassNames.getStringData(platform);
        Object object = ReflectUtils.newInstance(clazzName);
        if (object == null) {
            throw new RuntimeException(clazzName + " RiverSDK:Create " + platform + " Application Object Failed");
        }
        return (RiverSDKBaseApplication) object;
    }
}
