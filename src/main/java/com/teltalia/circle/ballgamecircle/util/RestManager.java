/*
 * Builds and caches Retrofit REST clients for the server at BASE_URL. getRestAdapter configures
 * one RestAdapter with no logging and a Gson converter using DATE_FORMAT. inflaterHandler turns
 * any service interface into an implementation through that adapter. Each getter caches its own
 * implementation in a static WeakReference, and once the garbage collector has cleared a
 * reference, the next call rebuilds the object with the same settings.
 */
package com.teltalia.circle.ballgamecircle.util;

import com.google.gson.GsonBuilder;
import com.teltalia.circle.ballgamecircle.rest.IBPCommentModuleHandler;
import com.teltalia.circle.ballgamecircle.rest.ICirclePublishHandler;
import com.teltalia.circle.ballgamecircle.rest.ICoachPlatformModuleHandler;
import com.teltalia.circle.ballgamecircle.rest.IDetailModuleHandler;
import com.teltalia.circle.ballgamecircle.rest.IEmojiHandler;
import com.teltalia.circle.ballgamecircle.rest.IFunctionModuleHandler;
import com.teltalia.circle.ballgamecircle.rest.ILiveSportsModuleHandler;
import com.teltalia.circle.ballgamecircle.rest.ILoginAndRegisterHandler;
import com.teltalia.circle.ballgamecircle.rest.IOnlineHandler;
import com.teltalia.circle.ballgamecircle.rest.IPayInfoHandler;
import com.teltalia.circle.ballgamecircle.rest.ISpaceInfoFetcher;

import java.lang.ref.WeakReference;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestManager {
    /**
     * Read once when the class loads, so the ballcircle.base_url system property must be set
     * before first use; changing it later has no effect on the endpoint.
     */
    public static final String BASE_URL = System.getProperty("ballcircle.base_url", "https://api.ballcircle.example:6999");
    public static final String SOCKET_URL = System.getProperty("ballcircle.socket_host", "api.ballcircle.example");
    /**
     * Integer.getInteger returns 8188 when the property is absent or cannot be parsed as an
     * integer, so a malformed value silently yields the default instead of throwing.
     */
    public static final int SOCKET_PORT = Integer.getInteger("ballcircle.socket_port", 8188);
    /**
     * Gson applies this pattern to Date fields in both request bodies and parsed responses, so
     * server timestamps must use a date, a space, then 24-hour time with seconds.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_LINK_ICON = "/upload/img/link.jpg";


    /**
     * Weak so the adapter can be reclaimed when nothing else holds it; a null field (first call)
     * and a cleared referent both lead to a rebuild below.
     */
    static WeakReference<RestAdapter> restAdapterKeeper;

    static RestAdapter getRestAdapter() {
        if (restAdapterKeeper == null || restAdapterKeeper.get() == null) {
            // Every rebuilt adapter gets the same endpoint, logging level and date-aware
            // converter, so a reclaimed adapter is replaced by an equivalent one.
            RestAdapter adapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(BASE_URL)
                    .setConverter(
                            new GsonConverter(
                                    new GsonBuilder().setDateFormat(
                                            DATE_FORMAT).create()))

                    .build();
            restAdapterKeeper = new WeakReference<>(adapter);
        }
        return restAdapterKeeper.get();
    }

    /**
     * Asks the shared adapter for an implementation of the given Retrofit interface; the getters
     * below add caching on top, while direct calls here create a fresh implementation each time.
     */
    public static <T> T inflaterHandler(Class<T> clazz) {

        return getRestAdapter().create(clazz);
    }

    /**
     * Each handler has its own weak field, so one being reclaimed does not force the others to be
     * rebuilt.
     */
    static WeakReference<ISpaceInfoFetcher> spaceInfoFetcherKeeper;

    /**
     * Every getter in this class follows this pattern: check the field and its referent, create
     * through inflaterHandler when either is missing, then return the cached object. Two calls
     * before a collection return the same instance; a call after one returns a newly built one.
     */
    public static ISpaceInfoFetcher getSpaceFetcher() {
        if (spaceInfoFetcherKeeper == null || spaceInfoFetcherKeeper.get() == null) {
            spaceInfoFetcherKeeper = new WeakReference<>(inflaterHandler(ISpaceInfoFetcher.class));
        }
        return spaceInfoFetcherKeeper.get();
    }

    static WeakReference<IOnlineHandler> onlineHandlerKeeper;

    public static IOnlineHandler getOnlineHandler() {
        if (onlineHandlerKeeper == null || onlineHandlerKeeper.get() == null) {
            onlineHandlerKeeper = new WeakReference<>(inflaterHandler(IOnlineHandler.class));
        }
        return onlineHandlerKeeper.get();
    }

    static WeakReference<ILoginAndRegisterHandler> loginAndRegisterHandlerKeeper;

    public static ILoginAndRegisterHandler getLoginAndRegisterHandler() {
        if (loginAndRegisterHandlerKeeper == null || loginAndRegisterHandlerKeeper.get() == null) {
            loginAndRegisterHandlerKeeper = new WeakReference<>(inflaterHandler(ILoginAndRegisterHandler.class));
        }
        return loginAndRegisterHandlerKeeper.get();
    }

    static WeakReference<ICirclePublishHandler> circlePublishHandlerKeeper;

    public static ICirclePublishHandler getCirclePublishHandler() {
        if (circlePublishHandlerKeeper == null || circlePublishHandlerKeeper.get() == null) {
            circlePublishHandlerKeeper = new WeakReference<>(inflaterHandler(ICirclePublishHandler.class));
        }
        return circlePublishHandlerKeeper.get();
    }

    static WeakReference<IFunctionModuleHandler> functionModuleHandlerKeeper;

    public static IFunctionModuleHandler getFunctionModuleHandler() {
        if (functionModuleHandlerKeeper == null || functionModuleHandlerKeeper.get() == null) {
            functionModuleHandlerKeeper = new WeakReference<>(inflaterHandler(IFunctionModuleHandler.class));
        }
        return functionModuleHandlerKeeper.get();
    }

    static WeakReference<ILiveSportsModuleHandler> liveSportsModuleHanderKeeper;

    /**
     * Same lazy weak caching as above, keyed by the liveSportsModuleHanderKeeper field spelled as
     * declared.
     */
    public static ILiveSportsModuleHandler getILiveSportsModuleHandler() {
        if (liveSportsModuleHanderKeeper == null || liveSportsModuleHanderKeeper.get() == null) {
            liveSportsModuleHanderKeeper = new WeakReference<>(inflaterHandler(ILiveSportsModuleHandler.class));
        }
        return liveSportsModuleHanderKeeper.get();
    }

    static WeakReference<IBPCommentModuleHandler> mIBPCommentModuleHandlerKeeper;

    public static IBPCommentModuleHandler getIBPCommentModuleHandler() {
        if (mIBPCommentModuleHandlerKeeper == null || mIBPCommentModuleHandlerKeeper.get() == null) {
            mIBPCommentModuleHandlerKeeper = new WeakReference<>(inflaterHandler(IBPCommentModuleHandler.class));
        }
        return mIBPCommentModuleHandlerKeeper.get();
    }

    static WeakReference<ICoachPlatformModuleHandler> mICoachPlatformModuleHandlerKeeper;

    public static ICoachPlatformModuleHandler getICoachPlatformModuleHandler() {
        if (mICoachPlatformModuleHandlerKeeper == null || mICoachPlatformModuleHandlerKeeper.get() == null) {
            mICoachPlatformModuleHandlerKeeper = new WeakReference<>(inflaterHandler(ICoachPlatformModuleHandler.class));
        }
        return mICoachPlatformModuleHandlerKeeper.get();
    }

    static WeakReference<IDetailModuleHandler> mIDetailModuleHandlerKeeper;

    public static IDetailModuleHandler getIDetailModuleHandler() {
        if (mIDetailModuleHandlerKeeper == null || mIDetailModuleHandlerKeeper.get() == null) {
            mIDetailModuleHandlerKeeper = new WeakReference<>(inflaterHandler(IDetailModuleHandler.class));
        }
        return mIDetailModuleHandlerKeeper.get();
    }

    static WeakReference<IPayInfoHandler> mIPayInfoHandlerKeeper;

    /**
     * Built through the same shared adapter, so it uses the same endpoint and date format as every
     * other handler here.
     */
    public static IPayInfoHandler getIPayInfoHandler() {
        if (mIPayInfoHandlerKeeper == null || mIPayInfoHandlerKeeper.get() == null) {
            mIPayInfoHandlerKeeper = new WeakReference<>(inflaterHandler(IPayInfoHandler.class));
        }
        return mIPayInfoHandlerKeeper.get();
    }

    static WeakReference<IEmojiHandler> mIEmojiHandlerKeeper;

    /**
     * Last cached handler, built on first use like the others and rebuilt whenever its weak
     * reference has been cleared.
     */
    public static IEmojiHandler getIEmojiHandler() {
        if (mIEmojiHandlerKeeper == null || mIEmojiHandlerKeeper.get() == null) {
            mIEmojiHandlerKeeper = new WeakReference<>(inflaterHandler(IEmojiHandler.class));
        }
        return mIEmojiHandlerKeeper.get();
    }
 }
