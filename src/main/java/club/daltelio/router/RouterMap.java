/*
 * Builds the app's route table, which maps each path key to a PageInfo holding the Activity to
 * start and the declared parameter names with their boxed types. Each entry is built the same way:
 * create a PageInfo, set its activity class, add any parameters, then put it under its key. init
 * allocates and fills a new HashMap on every call, so separate calls share no state.
 */
package club.daltelio.router;

import club.daltelio.rn.RNActivity;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageCommentsActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageLikesActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageNewFansActivity;
import club.daltelio.ui.message.cflooks.CFLooksMessageNotificationsActivity;
import club.daltelio.ui.message.other.MessageDetailsActivity;
import club.daltelio.ui.pay.PayActivity;
import club.daltelio.ui.selectcity.SelectCityActivity;
import club.daltelio.ui.setting.SelCountryActivity;
import club.daltelio.ui.setting.SelectLanguageActivity;
import club.daltelio.ui.sns.avatar.CropImageActivity;
import club.daltelio.ui.sns.charmlist.CurrentCharmListActivity;
import club.daltelio.ui.sns.charmlist.LastCharmListActivity;
import club.daltelio.ui.sns.index.SnsDetailActivity;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarPhotosActivity;
import club.daltelio.ui.sns.index.discover.similar.SimilarVideosActivity;
import club.daltelio.ui.sns.profile.EditIntroduceActivity;
import club.daltelio.ui.sns.profile.FollowerOrFollowingActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.sns.profile.SnsUserCenterLikedActivity;
import club.daltelio.ui.sns.publish.PublishActivity;
import club.daltelio.ui.sns.review.ReviewActivity;
import club.daltelio.ui.splash.LanguageGenderSettingActivity;
import club.daltelio.ui.splashads.FSplashAdsActivity;
import club.daltelio.ui.video.SelectVideoActivity;
import club.daltelio.ui.viewphotos.ViewPhotosActivity;
import club.daltelio.ui.web.CommonWebPageActivity;

import java.util.HashMap;

/**
 * Implements IRouterMap with 33 fixed entries under distinct keys, so no put replaces an earlier
 * one.
 */
public final class RouterMap implements IRouterMap {

    @Override
    public HashMap<String, PageInfo> init() {
        // A plain HashMap, so lookup needs the exact key string, and the order in which entries
        // are put here is not kept when iterating.
        HashMap<String, PageInfo> routes = new HashMap<String, PageInfo>();
        // The uid, user_name and follow_type names become keys of this page's parameter map, whose
        // order is also not kept because PageInfo uses a HashMap.
        PageInfo __FollowerOrFollowingActivity = new PageInfo();
        __FollowerOrFollowingActivity.setActivityClass(FollowerOrFollowingActivity.class);
        // uid is declared as Long here and on /sns_user_center_liked and /sns_user_center.
        __FollowerOrFollowingActivity.addParam("uid", java.lang.Long.class);
        __FollowerOrFollowingActivity.addParam("user_name", java.lang.String.class);
        __FollowerOrFollowingActivity.addParam("follow_type", java.lang.Integer.class);
        routes.put("/sns_user_center_follower_or_following", __FollowerOrFollowingActivity);

        PageInfo __SnsUserCenterLikedActivity = new PageInfo();
        __SnsUserCenterLikedActivity.setActivityClass(SnsUserCenterLikedActivity.class);
        __SnsUserCenterLikedActivity.addParam("uid", java.lang.Long.class);
        routes.put("/sns_user_center_liked", __SnsUserCenterLikedActivity);

        PageInfo __SnsDetailActivity = new PageInfo();
        __SnsDetailActivity.setActivityClass(SnsDetailActivity.class);
        // intent_data is declared as Object, the widest type in the table, while note_id is a
        // String on this route.
        __SnsDetailActivity.addParam("intent_data", java.lang.Object.class);
        __SnsDetailActivity.addParam("note_id", java.lang.String.class);
        routes.put("/sns_detail", __SnsDetailActivity);

        // /pay and /web both declare a url String parameter.
        PageInfo __PayActivity = new PageInfo();
        __PayActivity.setActivityClass(PayActivity.class);
        __PayActivity.addParam("order_name", java.lang.String.class);
        __PayActivity.addParam("url", java.lang.String.class);
        routes.put("/pay", __PayActivity);

        // A route with no addParam calls still has an empty, non-null parameter map created by the
        // PageInfo constructor.
        PageInfo __SelectLanguageActivity = new PageInfo();
        __SelectLanguageActivity.setActivityClass(SelectLanguageActivity.class);
        routes.put("/select_language", __SelectLanguageActivity);

        PageInfo __AlbumActivity = new PageInfo();
        __AlbumActivity.setActivityClass(AlbumActivity.class);
        // All four album settings are declared as Integer.
        __AlbumActivity.addParam("limit", java.lang.Integer.class);
        __AlbumActivity.addParam("max_width", java.lang.Integer.class);
        __AlbumActivity.addParam("compress", java.lang.Integer.class);
        __AlbumActivity.addParam("max_kb", java.lang.Integer.class);
        routes.put("/album", __AlbumActivity);

        PageInfo __SelectVideoActivity = new PageInfo();
        __SelectVideoActivity.setActivityClass(SelectVideoActivity.class);
        routes.put("/select_video", __SelectVideoActivity);

        PageInfo __LanguageGenderSettingActivity = new PageInfo();
        __LanguageGenderSettingActivity.setActivityClass(LanguageGenderSettingActivity.class);
        // The key /language_country_setting differs from the class name, so lookups must use the
        // key string, not the class.
        routes.put("/language_country_setting", __LanguageGenderSettingActivity);

        PageInfo __CurrentCharmListActivity = new PageInfo();
        __CurrentCharmListActivity.setActivityClass(CurrentCharmListActivity.class);
        routes.put("/social_charm_top_list", __CurrentCharmListActivity);

        PageInfo __LastCharmListActivity = new PageInfo();
        __LastCharmListActivity.setActivityClass(LastCharmListActivity.class);
        routes.put("/last_social_charm_top_list", __LastCharmListActivity);

        PageInfo __PublishActivity = new PageInfo();
        __PublishActivity.setActivityClass(PublishActivity.class);
        // title and from are declared as String here, and /sns below declares the same two names
        // plus refresh and tab.
        __PublishActivity.addParam("title", java.lang.String.class);
        __PublishActivity.addParam("from", java.lang.String.class);
        routes.put("/publish", __PublishActivity);

        PageInfo __SnsUserCenterActivity = new PageInfo();
        __SnsUserCenterActivity.setActivityClass(SnsUserCenterActivity.class);
        __SnsUserCenterActivity.addParam("uid", java.lang.Long.class);
        routes.put("/sns_user_center", __SnsUserCenterActivity);

        PageInfo __EditIntroduceActivity = new PageInfo();
        __EditIntroduceActivity.setActivityClass(EditIntroduceActivity.class);
        __EditIntroduceActivity.addParam("content", java.lang.String.class);
        routes.put("/edit_introduce", __EditIntroduceActivity);

        PageInfo __ReviewActivity = new PageInfo();
        __ReviewActivity.setActivityClass(ReviewActivity.class);
        // note_id is Long here but String on /sns_detail, so the same parameter name carries a
        // different declared type per route.
        __ReviewActivity.addParam("note_id", java.lang.Long.class);
        __ReviewActivity.addParam("note_user_id", java.lang.Long.class);
        routes.put("/sns_review", __ReviewActivity);

        PageInfo __CropImageActivity = new PageInfo();
        __CropImageActivity.setActivityClass(CropImageActivity.class);
        // uri is declared as a String, not as an android.net.Uri.
        __CropImageActivity.addParam("uri", java.lang.String.class);
        routes.put("/crop_image", __CropImageActivity);

        // The two discover routes declare no parameters.
        PageInfo __SimilarVideosActivity = new PageInfo();
        __SimilarVideosActivity.setActivityClass(SimilarVideosActivity.class);
        routes.put("/discover_similar_videos", __SimilarVideosActivity);

        PageInfo __SimilarPhotosActivity = new PageInfo();
        __SimilarPhotosActivity.setActivityClass(SimilarPhotosActivity.class);
        routes.put("/discover_similar_photos", __SimilarPhotosActivity);

        PageInfo __SnsListActivity = new PageInfo();
        __SnsListActivity.setActivityClass(SnsListActivity.class);
        __SnsListActivity.addParam("title", java.lang.String.class);
        __SnsListActivity.addParam("from", java.lang.String.class);
        // refresh is the only Boolean parameter in the table.
        __SnsListActivity.addParam("refresh", java.lang.Boolean.class);
        __SnsListActivity.addParam("tab", java.lang.String.class);
        routes.put("/sns", __SnsListActivity);

        PageInfo __CommonWebPageActivity = new PageInfo();
        __CommonWebPageActivity.setActivityClass(CommonWebPageActivity.class);
        __CommonWebPageActivity.addParam("url", java.lang.String.class);
        // open_type is declared as Integer next to the url String.
        __CommonWebPageActivity.addParam("open_type", java.lang.Integer.class);
        routes.put("/web", __CommonWebPageActivity);

        PageInfo __MessageDetailsActivity = new PageInfo();
        __MessageDetailsActivity.setActivityClass(MessageDetailsActivity.class);
        // boxKey is camel case while the other parameter names use underscores, and names are
        // stored exactly as written.
        __MessageDetailsActivity.addParam("boxKey", java.lang.String.class);
        __MessageDetailsActivity.addParam("title", java.lang.String.class);
        routes.put("/message_list", __MessageDetailsActivity);

        // The five cflooks_message routes declare no parameters.
        PageInfo __CFLooksMessageNewFansActivity = new PageInfo();
        __CFLooksMessageNewFansActivity.setActivityClass(CFLooksMessageNewFansActivity.class);
        routes.put("/cflooks_message_fans", __CFLooksMessageNewFansActivity);

        PageInfo __CFLooksMessageCommentsActivity = new PageInfo();
        __CFLooksMessageCommentsActivity.setActivityClass(CFLooksMessageCommentsActivity.class);
        routes.put("/cflooks_message_comments", __CFLooksMessageCommentsActivity);

        PageInfo __CFLooksMessageActivity = new PageInfo();
        __CFLooksMessageActivity.setActivityClass(CFLooksMessageActivity.class);
        routes.put("/cflooks_message", __CFLooksMessageActivity);

        PageInfo __CFLooksMessageLikesActivity = new PageInfo();
        __CFLooksMessageLikesActivity.setActivityClass(CFLooksMessageLikesActivity.class);
        routes.put("/cflooks_message_likes", __CFLooksMessageLikesActivity);

        PageInfo __CFLooksMessageNotificationsActivity = new PageInfo();
        __CFLooksMessageNotificationsActivity.setActivityClass(CFLooksMessageNotificationsActivity.class);
        routes.put("/cflooks_message_notification", __CFLooksMessageNotificationsActivity);

        PageInfo __FSplashAdsActivity = new PageInfo();
        __FSplashAdsActivity.setActivityClass(FSplashAdsActivity.class);
        // This key has no leading slash, unlike every other key, so only the exact string
        // splash_ads finds it.
        routes.put("splash_ads", __FSplashAdsActivity);

        PageInfo __ViewPhotosActivity = new PageInfo();
        __ViewPhotosActivity.setActivityClass(ViewPhotosActivity.class);
        // images is declared as a single String, with an Integer index and a String title.
        __ViewPhotosActivity.addParam("images", java.lang.String.class);
        __ViewPhotosActivity.addParam("index", java.lang.Integer.class);
        __ViewPhotosActivity.addParam("title", java.lang.String.class);
        routes.put("/view_photos", __ViewPhotosActivity);

        // SelectCityActivity is registered twice, under /select_state and /select_city, with
        // identical parameter sets, and the trailing 1 only keeps the two local variable names
        // apart.
        PageInfo __SelectCityActivity1 = new PageInfo();
        __SelectCityActivity1.setActivityClass(SelectCityActivity.class);
        __SelectCityActivity1.addParam("router_page_name", java.lang.String.class);
        __SelectCityActivity1.addParam("country_id", java.lang.Integer.class);
        __SelectCityActivity1.addParam("state_id", java.lang.Integer.class);
        __SelectCityActivity1.addParam("state_name", java.lang.String.class);
        __SelectCityActivity1.addParam("city_name", java.lang.String.class);
        routes.put("/select_state", __SelectCityActivity1);

        PageInfo __SelectCityActivity = new PageInfo();
        __SelectCityActivity.setActivityClass(SelectCityActivity.class);
        __SelectCityActivity.addParam("router_page_name", java.lang.String.class);
        __SelectCityActivity.addParam("country_id", java.lang.Integer.class);
        __SelectCityActivity.addParam("state_id", java.lang.Integer.class);
        __SelectCityActivity.addParam("state_name", java.lang.String.class);
        __SelectCityActivity.addParam("city_name", java.lang.String.class);
        // For example, routes.get("/select_state").getActivityClass() and
        // routes.get("/select_city").getActivityClass() both return SelectCityActivity.class, but
        // the two PageInfo objects are separate, so adding a param to one leaves the other
        // unchanged.
        routes.put("/select_city", __SelectCityActivity);

        PageInfo __SelCountryActivity = new PageInfo();
        __SelCountryActivity.setActivityClass(SelCountryActivity.class);
        routes.put("/select_country", __SelCountryActivity);

        PageInfo __MainActivity = new PageInfo();
        __MainActivity.setActivityClass(MainActivity.class);
        // select_tab is declared as a String, not a number.
        __MainActivity.addParam("select_tab", java.lang.String.class);
        routes.put("/main", __MainActivity);

        // /login declares five String parameters, tied for the most parameters with the two
        // SelectCityActivity routes.
        PageInfo __LoginActivity = new PageInfo();
        __LoginActivity.setActivityClass(LoginActivity.class);
        __LoginActivity.addParam("account_avatar", java.lang.String.class);
        __LoginActivity.addParam("account_name", java.lang.String.class);
        __LoginActivity.addParam("login_type", java.lang.String.class);
        __LoginActivity.addParam("redirect", java.lang.String.class);
        __LoginActivity.addParam("phone_code", java.lang.String.class);
        routes.put("/login", __LoginActivity);

        PageInfo __RNActivity = new PageInfo();
        __RNActivity.setActivityClass(RNActivity.class);
        // /native_rn opens RNActivity with no declared parameters.
        routes.put("/native_rn", __RNActivity);
        // The caller gets the newly built map, and this class keeps no reference to it.
        return routes;
    }
}
