/*
 * Declares the app's HTTP endpoints as a Retrofit interface whose methods each return an RxJava
 * Observable, so a request is only sent once the caller subscribes. Relative paths are resolved
 * against the base URL of the Retrofit instance that builds this interface. Absolute URLs, as in
 * the WeChat OAuth methods, bypass that base URL. POST methods marked FormUrlEncoded send their
 * @Field or @FieldMap arguments as a form body. POST methods without that annotation carry no form
 * fields.
 */
package unnamed

import cn.selmedor.eyefocus.bean.Bean
import cn.selmedor.eyefocus.bean.CsjSwitchBean
import cn.selmedor.eyefocus.bean.DailyBean
import cn.selmedor.eyefocus.bean.GZHBean
import cn.selmedor.eyefocus.bean.H5AllBean
import cn.selmedor.eyefocus.bean.JBRewardsBean
import cn.selmedor.eyefocus.bean.MainFourBean
import cn.selmedor.eyefocus.bean.PhoneCodeBean
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.bean.ShanYanLoginBean
import cn.selmedor.eyefocus.bean.TxBindBean
import cn.selmedor.eyefocus.bean.TxItemBean
import cn.selmedor.eyefocus.bean.UserBean
import cn.selmedor.eyefocus.bean.WX1Bean
import cn.selmedor.eyefocus.bean.WX2Bean
import cn.selmedor.eyefocus.bean.WalletBean
import cn.selmedor.eyefocus.bean.WithdrawalRecordBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * Each map entry becomes one form field, so the caller decides which keys are sent; an empty
     * map sends an empty form.
     */
    @FormUrlEncoded
    @POST("api/mem/wech")
    fun wechatLogin(@FieldMap map: Map<String, String>): Observable<ShanYanLoginBean>

    @GET("api/mem/getinfo")
    fun getUserInfo(): Observable<UserBean>

    /**
     * Neither this POST nor the other parameterless POSTs below send any form fields, so the
     * server gets nothing from this declaration beyond the path.
     */
    @POST("api/assets/mine")
    fun getWallet(): Observable<WalletBean>

    @POST("api/assets/opf")
    fun getWithdrawItems(): Observable<TxItemBean>

    /**
     * Both values are sent as strings, so numeric ids or types must be converted by the caller.
     */
    @POST("api/assets/out")
    @FormUrlEncoded
    fun withdraw(@Field("opid") opid: String, @Field("out_type") outType: String): Observable<Bean>

    @POST("api/index/collect")
    @FormUrlEncoded
    fun collectGold(@Field("type") type: String, @Field("gold") gold: String): Observable<ShanYanLoginBean>

    @POST("api/mem/sendcode2")
    @FormUrlEncoded
    fun sendPhoneCode(@Field("phone") phone: String, @Field("unionid") unionid: String): Observable<PhoneCodeBean>

    /**
     * The code goes under the form name mecode, while verifyPhoneCode sends it as code; keep each
     * name as the server expects.
     */
    @POST("api/mem/bind")
    @FormUrlEncoded
    fun bindPhone(
        @Field("verification_key") verificationKey: String,
        @Field("mecode") code: String,
        @Field("phone") phone: String,
        @Field("unionid") unionId: String,
        @Field("pkname") pkName: String,
        @Field("channel") channel: String
    ): Observable<ShanYanLoginBean>

    @POST("api/mem/onel")
    @FormUrlEncoded
    fun oneClickLogin(
        @Field("token") token: String,
        @Field("accessToken") accessToken: String,
        @Field("businessId") businessId: String,
        @Field("pkname") pkName: String,
        @Field("channel") channel: String
    ): Observable<ShanYanLoginBean>

    @POST("api/mem/yzmphone")
    @FormUrlEncoded
    fun verifyPhoneCode(
        @Field("verification_key") verificationKey: String,
        @Field("code") code: String,
        @Field("phone") phone: String,
        @Field("pkname") pkName: String,
        @Field("channel") channel: String
    ): Observable<ShanYanLoginBean>

    /**
     * The version is a String field, so a numeric version code must be converted before the call.
     */
    @FormUrlEncoded
    @POST("api/index/appurl")
    fun getH5Urls(
        @Field("pkname") pkName: String,
        @Field("channel") channel: String,
            @Field("ver") versionCode: String
    ): Observable<H5AllBean>


    @FormUrlEncoded
    @POST("api/used/useicon")
    fun getMainIcons(
        @Field("pkname") pkName: String,
        @Field("channel") channel: String,
        @Field("type") type: String,
        @Field("ver") versionCode: String
    ): Observable<MainFourBean>

    //分享推广服务
    @POST("api/index/weimg")
    fun getWechatImage(): Observable<GZHBean>

    @POST("api/index/link")
    fun getGzhLink(): Observable<GZHBean>

    /**
     * Without FormUrlEncoded, lid is appended to the URL query string rather than sent in a body,
     * for example api/used/censusuv?lid=5.
     */
    @POST("api/used/censusuv")
    fun reportCensusUv(@Query("lid") lid: String): Observable<Bean>

    @POST("api/assets/hisout")
    fun getWithdrawalHistory(): Observable<WithdrawalRecordBean>

    @POST("api/assets/hisdetails")
    fun getRewardHistory(): Observable<JBRewardsBean>

    //【自研联盟】获取必要信息
    @FormUrlEncoded
    @POST("api/ad/info")
    fun getAdInfo(@Field("pkname") pkName: String, @Field("ver") versionCode: String, @Field("channel") channel: String): Observable<CsjSwitchBean>

    //【自研联盟】获取商品列表
    @GET("api/own/lst")
    fun getProductList(
        @Query("pkname") pkName: String,
        @Query("channel") channel: String,
        @Query("ver") ver: String
    ): Observable<ProductBean>

    //【自研联盟】上报浏览量
    @POST("api/own/ownuv")
    @FormUrlEncoded
    fun submitOwnUv(@Field("stype") type: String, @Field("oid") id: String): Observable<Bean>

    //获取日常信息
    @POST("api/ac/asday")
    fun getDailyInfo(): Observable<DailyBean>

    @POST("api/mem/activeLogout")
    fun logout(): Observable<Bean>


    /**
     * This absolute URL overrides the base URL, and every argument travels in the query string of
     * a GET. It exchanges a WeChat authorization code for an access token, using the grant_type
     * the caller supplies.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    fun getWxAccessToken(
        @Query("appid") APPID: String,
        @Query("secret") SECRET: String,
        @Query("code") CODE: String,
        @Query("grant_type") grantType: String
    ): Observable<WX1Bean>

    /**
     * Also absolute and query-only; it trades a WeChat refresh token for a new access token.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/refresh_token")
    fun refreshWxToken(
        @Query("appid") APPID: String,
        @Query("grant_type") grant_type: String,
        @Query("refresh_token") REFRESH_TOKEN: String
    ): Observable<WX1Bean>

    /**
     * Needs an access token and openid of the kind issued by the access_token endpoint above.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    fun getWxUserInfo(
        @Query("access_token") accessToken: String,
        @Query("openid") openId: String
    ): Observable<WX2Bean>

    /**
     * All three values are sent as form fields, and type is passed through unchanged as a string.
     */
    @FormUrlEncoded
    @POST("api/assets/bindAlipay")
    fun bindAlipay(
        @Field("alipayName") alipayName: String,
        @Field("alipayAccount") alipayAccount: String,
        @Field("type") type: String
    ): Observable<TxBindBean>

}
