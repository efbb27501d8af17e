/*
 * Declares every server endpoint as a Retrofit POST. The proxy from RetrofitApi sends nothing
 * until an Observable is subscribed, and each subscription sends its own request. Calls typed with
 * a bean have their reply parsed by Gson into that bean, while calls typed ResponseBody hand the
 * raw reply to the caller to read and close. Paths have no leading slash, so they are joined onto
 * the path of the base URL, and the lock paths add a lock segment under it.
 */
package com.landera.smartlife.network;

import com.landera.smartlife.bean.AccountBean;
import com.landera.smartlife.bean.AppHomeInfoBean;
import com.landera.smartlife.bean.CommunityInfoBean;
import com.landera.smartlife.bean.DevicesUserlist;
import com.landera.smartlife.bean.DoorInfoBean;
import com.landera.smartlife.bean.FeedbackBean;
import com.landera.smartlife.bean.LockLogs;
import com.landera.smartlife.bean.LoginBean;
import com.landera.smartlife.bean.MemberBean;
import com.landera.smartlife.bean.OpenDoorRecordBean;
import com.landera.smartlife.bean.PasswordList;
import com.landera.smartlife.bean.RoomOwerInfo;
import com.landera.smartlife.bean.UserAllInfoBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

/**
 * The app server's calls. Every request body is JSON, except the multipart uploads, whose
 * first part is the JSON text and whose other parts are the image files.
 */
public interface RetrofitNetwork {

    /**
     * login and changeAccount both return a LoginBean, so the same parsing serves a fresh login
     * and a switch to another account.
     */
    @POST("login")
    Observable<LoginBean> postLoginInfor(@Body RequestBody body);

    /**
     * The SMS, password and logout calls return raw bodies, so reading their result is left to the
     * caller.
     */
    @POST("getSMS")
    Observable<ResponseBody> getSMS(@Body RequestBody body);

    @POST("verifySMS")
    Observable<ResponseBody> verifySMS(@Body RequestBody body);

    @POST("forgetPassword")
    Observable<ResponseBody> forgetPassword(@Body RequestBody body);

    @POST("modifyPassword")
    Observable<ResponseBody> postModifyPassword(@Body RequestBody body);

    @POST("getAccounts")
    Observable<AccountBean> getAccounts(@Body RequestBody body);

    @POST("changeAccount")
    Observable<LoginBean> changeAccount(@Body RequestBody body);

    @POST("logout")
    Observable<ResponseBody> logout(@Body RequestBody body);

    @POST("getHomeInfo")
    Observable<AppHomeInfoBean> getHomeInfo(@Body RequestBody body);

    @POST("getUserAllinfo")
    Observable<UserAllInfoBean> getUserAllinfo(@Body RequestBody body);

    @POST("getCommunityInfo")
    Observable<CommunityInfoBean> getCommunityInfo(@Body RequestBody body);

    @POST("getRoomOwner")
    Observable<RoomOwerInfo> getRoomOwner(@Body RequestBody body);

    /**
     * The info part is sent under the form name info. Each MultipartBody.Part carries its own form
     * name and file name, set by whoever builds it.
     */
    @Multipart
    @POST("addAccount")
    Observable<ResponseBody> addAccount(@Part("info") RequestBody info, @Part MultipartBody.Part idFile, @Part MultipartBody.Part faceFile);

    @Multipart
    @POST("doRegister")
    Observable<ResponseBody> doRegister(@Part("info") RequestBody info, @Part MultipartBody.Part idFile, @Part MultipartBody.Part faceFile);

    @Multipart
    @POST("uploadFace")
    Observable<ResponseBody> uploadFace(@Part("info") RequestBody info, @Part MultipartBody.Part faceFile);

    @POST("getDeviceStatus")
    Observable<DoorInfoBean> getDeviceStatus(@Body RequestBody body);

    @POST("unLock")
    Observable<ResponseBody> postUnLock(@Body RequestBody body);

    @POST("getTempUnlockPassword")
    Observable<ResponseBody> getTempUnlockPassword(@Body RequestBody body);

    @POST("delUnlockPassword")
    Observable<ResponseBody> delUnlockPassword(@Body RequestBody body);

    /**
     * Returns one page of the unlock log; the request body the caller builds chooses which page.
     */
    @POST("getUnlockLogs")
    Observable<OpenDoorRecordBean> getUnlockLogs(@Body RequestBody body);

    @POST("getFeedback")
    Observable<FeedbackBean> getFeedback(@Body RequestBody body);

    /**
     * Like uploadFace, this sends a single image part beside info, while addAccount and doRegister
     * send two.
     */
    @Multipart
    @POST("addFamilyUser")
    Observable<ResponseBody> addFamilyUser(@Part("info") RequestBody info, @Part MultipartBody.Part faceFile);

    @POST("getFamilyUser")
    Observable<MemberBean> getFamilyUser(@Body RequestBody body);

    @POST("delUser")
    Observable<ResponseBody> delUser(@Body RequestBody body);

    /**
     * The lock group shares the lock/ prefix, and of its calls only userlist, passwordList and
     * lockLogs are parsed into beans.
     */
    @POST("lock/userlist")
    Observable<DevicesUserlist> userlist(@Body RequestBody body);

    @POST("lock/setUser")
    Observable<ResponseBody> setUser(@Body RequestBody body);

    @POST("lock/addPassword")
    Observable<ResponseBody> addPassword(@Body RequestBody body);

    @POST("lock/passwordList")
    Observable<PasswordList> passwordList(@Body RequestBody body);

    @POST("lock/delPassword")
    Observable<ResponseBody> delPassword(@Body RequestBody body);

    @POST("lock/lockLogs")
    Observable<LockLogs> lockLogs(@Body RequestBody body);

    @POST("lock/delLock")
    Observable<ResponseBody> delLock(@Body RequestBody body);

    @POST("lock/unlock")
    Observable<ResponseBody> unlock(@Body RequestBody body);

    @POST("lock/editRemark")
    Observable<ResponseBody> editRemark(@Body RequestBody body);

    /**
     * binUpdate sits outside the lock prefix and returns a raw body.
     */
    @POST("binUpdate")
    Observable<ResponseBody> binUpdate(@Body RequestBody body);
}
