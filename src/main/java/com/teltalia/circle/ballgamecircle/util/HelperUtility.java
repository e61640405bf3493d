/*
 * Static helpers shared across the app. Several read or write the local database through
 * DaoManager: the single login account, the user's own contact row, and the emoji table used to
 * turn emoji names in text into images. Others build files under folders on external storage,
 * shrink and rotate photos before uploading them one at a time, and read the phone's contacts and
 * image library. The slower jobs come back as RxJava observables, most subscribed on the io
 * scheduler. The rest format dates for chat and feed lists, check input formats, and wrap MD5,
 * DES, clipboard and keyboard calls.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LocalImageFile;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EAccountDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EEmoji;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.LoginDetail;
import com.teltalia.circle.ballgamecircle.rest.model.PhoneStatusCheckDetail;
import com.teltalia.circle.ballgamecircle.rest.model.PhoneStatusCheckRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit.mime.TypedFile;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 全局工具：登录记录、时间格式、文件位置、图片压缩上传、通讯录、表情、输入校验等
 */
public final class HelperUtility {

    public static final String ACTION_LOGIN_SUCCESS = "com.friendscircle.utility.login_success";
    public static final String ACTION_LOGOUT_ACTION = "com.friendscircle.utility.logout";

    /**
     * Limit in pixels for the longer side of a photo. rotateWithCompress keeps halving the decode
     * until the photo fits this limit.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    /**
     * Indexed by ball type code minus 10, so codes 10 to 20 map to these eleven icons in order.
     */
    private static final int[] BALL_ICONS = {R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3,
            R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6, R.drawable.ball_7,
            R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10, R.drawable.ball_11};

    /**
     * Built on the first getGson call and reused after that.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String serializeTarget(Object target) {
        return getGson().toJson(target);
    }

    /**
     * 保存登录记录：只保留当前登录的账号
     */
    public static void saveLoginRecord(Context context, LoginDetail data) {
        EAccountDao accountDao = DaoManager.getInstance(context).getSession().getEAccountDao();
        // Clearing the table before the insert leaves exactly one account row, the one that just
        // logged in.
        accountDao.deleteAll();
        // Stays null when the limit end time is missing or not in RestManager.DATE_FORMAT, because
        // the parse then throws and the catch leaves it unset.
        Long limitEndTime = null;
        try {
            limitEndTime = parseStringDate(data.getLimitEndTime()).getTime();
        } catch (Exception e) {
            //没有封号截止时间
        }
        accountDao.insert(new EAccount(null, data.getUid(), data.getUserToken(), limitEndTime, true, false));
        //重新启动聊天服务，使其读取新账号并连接
        context.startService(new Intent(context, SocketChatService.class));
    }

    /**
     * 读取已登录的账号，没有则创建游客账号
     */
    public static Observable<EAccount> loadAvailableLoginAccount(final Context context) {
        // Emits the first row flagged as logged in. If there is none, it inserts and emits a guest
        // row with empty uid and token. Subscribers therefore get exactly one account, even from
        // an empty table. The work runs on the io scheduler because it touches the database.
        return Observable.create(new Observable.OnSubscribe<EAccount>() {
            @Override
            public void call(Subscriber<? super EAccount> subscriber) {
                EAccountDao accountDao = DaoManager.getInstance(context).getSession().getEAccountDao();
                List<EAccount> accounts = accountDao.queryBuilder().where(EAccountDao.Properties.Is_login.eq(true)).limit(1).build().list();
                EAccount account;
                if (accounts.size() > 0) {
                    account = accounts.get(0);
                } else {
                    account = new EAccount(null, "", "", null, true, true);
                    accountDao.insert(account);
                }
                subscriber.onNext(account);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 自己的联系人信息
     */
    public static EContact loadSelfInfo(Context context) {
        // Looks up the contact whose uid is SocketChatService's current uid. With no match it
        // returns an empty EContact rather than null.
        List<EContact> list = DaoManager.getInstance(context).getSession().getEContactDao().queryBuilder()
                .where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list();
        return list.size() > 0 ? list.get(0) : new EContact();
    }

    /**
     * 上报友盟推送的设备token
     */
    public static void publishDeviceToken(String deviceToken, String uid, String token) {
        // The subscription is not kept and nothing is returned. A failure is only logged, and
        // success logs the response code.
        RestManager.getOnlineHandler().publishToken("IOSPushCreate", deviceToken, uid, "android", 3, token)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CoachPlatformCommonBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(CoachPlatformCommonBody body) {
                        LogHelper.showLog("device token published: " + body.getCode());
                    }
                });
    }

    /**
     * 登录失败的提示
     */
    public static void handlerErrorCode(Context context, EditText view, String code) {
        // code is not read, so every call focuses the field and shows the same message.
        view.requestFocus();
        view.setError("账号或密码错误");
    }

    public static String getVersion(Context context) {
        try {
            // Returns null if the lookup of the app's own package fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.0, so the result is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 服务器的相对路径补全为完整地址，网址和本地文件不变
     */
    public static String getAvailableUrl(String path) {
        // Null or empty input is returned unchanged. So is anything starting with "http", which
        // includes https, and any path naming an existing local file. Other paths get
        // RestManager.BASE_URL in front, e.g. "upload/a.jpg" becomes BASE_URL + "upload/a.jpg".
        // The exists check touches the disk on the calling thread.
        if (TextUtils.isEmpty(path) || path.startsWith("http") || new File(path).exists()) {
            return path;
        }
        return RestManager.BASE_URL + path;
    }

    public static void showSoftIM(Context context, View view) {
        // Focus comes first, because the input method only opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftIM(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void loadClipData(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String getClipDataStr(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns null when the clipboard is empty. Otherwise only the first item is used, coerced
        // to text so that URI or intent items still give a string.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(context).toString();
    }

    /**
     * 球种代码(10~20)对应的图标，isLight为false时显示为灰暗
     */
    public static void inflateBallTypeView(Context context, String ballType, ImageView view, boolean isLight) {
        try {
            // "10" gives index 0 and ball_1, "20" gives index 10 and ball_11. A null, non-numeric
            // or out-of-range code is logged, and the view keeps its image and alpha.
            view.setImageResource(BALL_ICONS[Integer.parseInt(ballType) - 10]);
            view.setAlpha(isLight ? 1f : 0.4f);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            LogHelper.showWarning(e);
        }
    }

    public static SpannableString parseStrEmojis(Context context, String text) {
        // Emoji images default to a 20 dp square, converted to pixels for this screen.
        return parseStrEmojis(context, dp2px(context, 20), text);
    }

    public static SpannableString parseStrEmojis(Context context, int size, String text) {
        // A null text becomes an empty span, so the result is never null.
        return parseStrEmojis(context, size, text, new SpannableString(text == null ? "" : text));
    }

    /**
     * 把文字中的表情名替换为表情图片
     */
    public static SpannableString parseStrEmojis(Context context, int size, String text, SpannableString target) {
        // Spans are placed at offsets found in text, so target must hold the same characters as
        // text.
        if (TextUtils.isEmpty(text)) {
            return target;
        }
        // Every emoji row is read from the database on each call. A blank name is skipped, because
        // it would match at every position.
        for (EEmoji emoji : DaoManager.getInstance(context).getSession().getEEmojiDao().loadAll()) {
            String name = emoji.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Every non-overlapping match is found, because each search resumes at the end of the
            // previous match. For the name "[ok]" in "[ok][ok]", that means offsets 0 and 4. Each
            // match gets its own drawable, sized to size by size pixels.
            for (int start = text.indexOf(name); start >= 0; start = text.indexOf(name, start + name.length())) {
                Drawable drawable = ContextCompat.getDrawable(context, emoji.getResid());
                drawable.setBounds(0, 0, size, size);
                target.setSpan(new ImageSpan(drawable), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return target;
    }

    /**
     * 搜索：target 是否包含 key
     */
    public static boolean checkKeyExistance(String target, String key) {
        // A null target gives false. key must not be null.
        return target != null && target.contains(key);
    }

    //时间格式

    public static SimpleDateFormat getDateTimeFormat() {
        // A new formatter is made on every call, so threads never share one; SimpleDateFormat
        // keeps parse state and is not thread-safe.
        return new SimpleDateFormat(RestManager.DATE_FORMAT);
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static Date parseStringDate(String str) throws ParseException {
        // Throws ParseException for text that does not match RestManager.DATE_FORMAT.
        return getDateTimeFormat().parse(str);
    }

    /**
     * 聊天时间：今天 HH:mm，昨天 HH:mm，更早带日期
     */
    public static String formatMessageTimeInHuman(Context context, Date date) {
        String time = new SimpleDateFormat("HH:mm").format(date);
        // A message from today at 09:05 shows "09:05", one from yesterday shows "昨天 09:05", and
        // anything older or in the future shows "yyyy-MM-dd 09:05".
        switch (daysAgo(date)) {
            case 0:
                return time;
            case 1:
                return "昨天 " + time;
            default:
                return getDateFormat().format(date) + " " + time;
        }
    }

    /**
     * 动态时间：刚刚、x分钟前、x小时前、昨天、日期
     */
    public static String formatSpaceTimeInHuman(Context context, Date date) {
        // The thresholds use elapsed milliseconds, with integer division. Ninety minutes ago gives
        // 5,400,000 / 3,600,000 = 1, so "1小时前". Once the date falls on the previous calendar day,
        // "昨天" wins even if only two hours have passed. A future date gives a negative diff and
        // shows "刚刚".
        long diff = System.currentTimeMillis() - date.getTime();
        int days = daysAgo(date);
        if (diff < 60 * 1000) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000) {
            return diff / (60 * 1000) + "分钟前";
        } else if (days == 0) {
            return diff / (60 * 60 * 1000) + "小时前";
        } else if (days == 1) {
            return "昨天";
        }
        return getDateFormat().format(date);
    }

    //距今天数：0 今天，1 昨天，2 更早
    private static int daysAgo(Date date) {
        // Compares calendar dates as yyyy-MM-dd strings in the default time zone, not 24-hour
        // spans. So 23:59 yesterday, checked at 00:01 today, gives 1. Dates older than yesterday,
        // or in the future, give 2.
        String day = getDateFormat().format(date);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 2; i++) {
            if (day.equals(getDateFormat().format(calendar.getTime()))) {
                return i;
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return 2;
    }

    //输入校验

    public static boolean isMobileNO(String str) {
        // Exactly 11 digits: a 1, then 3 to 9, then nine more digits.
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 固定电话，区号可选
     */
    public static boolean isLocalMobileNumber(String str) {
        // Accepts an optional area code of 0 and two or three digits, with an optional hyphen,
        // followed by 7 or 8 digits. So "010-12345678", "01012345678" and "1234567" all pass.
        return str != null && str.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
    }

    public static boolean isEmail(String str) {
        // Requires a dotted domain whose last label has at least two letters.
        return str != null && str.matches("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    }

    public static boolean isIdCard15(String str) {
        // 15 digits: eight digits starting 1 to 9, month 01 to 12, day 01 to 31, then three
        // digits. The day is not checked against the month.
        return str != null && str.matches("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    }

    public static boolean isIdCard18(String str) {
        // 18 characters: six digits starting 1 to 9, a year from 1800 to 2099, month, day, three
        // digits, then a digit or X. Only the format is checked; the final check character is not
        // verified.
        return str != null && str.matches("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$");
    }

    /**
     * 小写32位MD5
     */
    public static String codeWithMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two lowercase hex digits, keeping leading zeros and
                // treating negative bytes as unsigned. The 16-byte digest therefore always becomes
                // 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The Java platform requires MD5 and UTF-8 to be present, so this path signals a
            // broken runtime.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 6位短信验证码
     */
    public static String generateRandomCode() {
        // nextInt(900000) gives 0 to 899999. Adding 100000 yields 100000 to 999999, always six
        // digits with no leading zero.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    public static String getDoNetKey() {
        return "teltalia";
    }

    /**
     * 解密.NET端加密的数据：DES/CBC，Base64，密钥同时作为向量
     */
    public static String DecryptDoNet(String text, String key) {
        // The key's UTF-8 bytes serve as both the DES key and the CBC IV. DES/CBC needs an 8-byte
        // IV, so any other key length fails at init. That failure, bad Base64 and bad padding are
        // all logged, and "" is returned.
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            LogHelper.showWarning(e);
            return "";
        }
    }

    //文件位置：外部存储的 BallGameCircle 目录

    private static File getAppDir(String name) {
        // mkdirs runs on every call, so callers can write into the folder straight away.
        File dir = new File(Environment.getExternalStorageDirectory(), "BallGameCircle/" + name);
        dir.mkdirs();
        return dir;
    }

    public static File getImageFile(String name) {
        return new File(getAppDir("image"), name);
    }

    public static File getAudioFile(String name) {
        return new File(getAppDir("audio"), name);
    }

    /**
     * 拍照/裁剪的输出文件
     */
    public static File loadTempFile() throws IOException {
        // createTempFile gives a new unique name on each call, so results from earlier calls are
        // not overwritten.
        return File.createTempFile("temp", ".jpg", getAppDir("temp"));
    }

    /**
     * 下载的语音等文件的缓存位置
     */
    public static File loadCachedFile(String url) {
        // The file is named by the URL's MD5. The same URL always maps to the same file, so a
        // cached copy is found by checking whether the file exists.
        return new File(getAppDir("cache"), codeWithMD5(url));
    }

    /**
     * 保存图片的位置：SD卡/circleBall（保存成功的提示里说的位置）
     */
    public static File loadImageDownLoadFile(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), "circleBall");
        dir.mkdirs();
        // The same URL always gives the same name, so saving it again replaces the earlier copy.
        return new File(dir, codeWithMD5(url) + ".jpg");
    }

    public static void saveCopyTo(File src, File dst) throws IOException {
        // Both streams close even when a read or write throws. An existing dst is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[2048];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    //图片压缩与上传

    private static final Func1<String, File> COMPRESS = new Func1<String, File>() {
        @Override
        public File call(String path) {
            try {
                return rotateWithCompress(path);
            } catch (IOException e) {
                // The checked IOException is wrapped as unchecked, so it reaches the subscriber's
                // onError.
                throw Exceptions.propagate(e);
            }
        }
    };

    public static Observable<List<File>> rotateWithCompressImage(List<String> paths) {
        // map keeps the input order, and toList emits once after every path is done. Any failure
        // ends the whole list with an error.
        return Observable.from(paths).map(COMPRESS).toList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<File> rotateWithCompressImage(String path) {
        return Observable.just(path).map(COMPRESS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 按EXIF方向旋转，缩小并压缩为jpg
     */
    private static File rotateWithCompress(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so the full-size photo is never loaded into
        // memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size stays a power of two. For 4000x3000: 4000/1 and 4000/2 exceed 1280, but
        // 4000/4 = 1000 does not. inSampleSize becomes 4, and the photo decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degree = 0;
        // Only the three plain rotations are applied. Flipped or unknown orientations are saved as
        // decoded.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The output gets a random name in the image folder, and the source file is left
        // untouched. JPEG quality is 80.
        File file = getImageFile(UUID.randomUUID() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        }
        return file;
    }

    /**
     * 逐个上传图片，返回服务器上的路径
     */
    public static Observable<List<String>> uploadLocalPhotos(List<String> paths) {
        // concatMap uploads one file at a time in input order, so the returned paths line up with
        // paths. Each path is taken from the first data entry of its response. One failed upload
        // ends the whole list with an error.
        return Observable.from(paths).concatMap(new Func1<String, Observable<FileUploadRespBody>>() {
            @Override
            public Observable<FileUploadRespBody> call(String path) {
                return RestManager.getOnlineHandler().uploadFile(new TypedFile("*.jpg", new File(path)));
            }
        }).map(new Func1<FileUploadRespBody, String>() {
            @Override
            public String call(FileUploadRespBody body) {
                return body.getData().get(0).getResult();
            }
        }).toList().subscribeOn(Schedulers.io());
    }

    //本地数据读取

    /**
     * 读取通讯录中的姓名、头像和号码
     */
    public static Observable<List<PhoneContactDetail>> loadContacts(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<PhoneContactDetail>>() {
            @Override
            public void call(Subscriber<? super List<PhoneContactDetail>> subscriber) {
                List<PhoneContactDetail> details = new ArrayList<>();
                // The projection fixes the column indexes read below: 0 is the name, 1 the photo
                // URI, 2 the number.
                Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        details.add(new PhoneContactDetail(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2).replaceAll("[^0-9]", "").replaceFirst("^86(?=1\\d{10}$)", "")));
                    }
                    cursor.close();
                }
                subscriber.onNext(details);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 通讯录联系人及其在服务器上的账号状态
     */
    public static Observable<List<PhoneContactDetail>> loadAllPhoneContacts(Context context) {
        // All numbers go to the server in one comma-joined request. Only code "0" applies the
        // reply. Each status line is matched by exact phone string to every contact with that
        // number, and status, id and portrait are written onto the same detail objects, which are
        // emitted. Any other code emits the contacts unchanged.
        return loadContacts(context).concatMap(new Func1<List<PhoneContactDetail>, Observable<List<PhoneContactDetail>>>() {
            @Override
            public Observable<List<PhoneContactDetail>> call(final List<PhoneContactDetail> details) {
                List<String> phones = new ArrayList<>();
                for (PhoneContactDetail detail : details) {
                    phones.add(detail.getPhoneNum());
                }
                return RestManager.getOnlineHandler().checkPhoneStatus("CheckPhoneStatus", SocketChatService.getUid(),
                        TextUtils.join(",", phones), SocketChatService.getToken())
                        .map(new Func1<PhoneStatusCheckRespBody, List<PhoneContactDetail>>() {
                            @Override
                            public List<PhoneContactDetail> call(PhoneStatusCheckRespBody body) {
                                if ("0".equals(body.getCode())) {
                                    for (PhoneStatusCheckDetail status : body.getData()) {
                                        for (PhoneContactDetail detail : details) {
                                            if (detail.getPhoneNum().equals(status.getPhone())) {
                                                detail.setAccountStatus(status.getStatus());
                                                detail.setPhone_id(status.getPhone_id());
                                                detail.setPortrait(status.getUser_img());
                                            }
                                        }
                                    }
                                }
                                return details;
                            }
                        });
            }
        });
    }

    /**
     * 本地图片：第一个为全部图片（首项为拍照），其后按文件夹分组
     */
    public static Observable<List<LocalImageFile>> loadLocalImages(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<LocalImageFile>>() {
            @Override
            public void call(Subscriber<? super List<LocalImageFile>> subscriber) {
                List<LocalImageFile> folders = new ArrayList<>();
                // The first entry holds the camera placeholder and then every image. Each later
                // entry holds one folder, added when that folder is first seen. Since rows arrive
                // newest first, folders are ordered by their newest image.
                LocalImageFile allImages = new LocalImageFile().addImgFileBloody(new LocalImageFile().loadCameraHolder());
                folders.add(allImages);
                // The map only finds a folder's entry. The order comes from the folders list.
                Map<String, LocalImageFile> dirs = new LinkedHashMap<>();
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        LocalImageFile image = new LocalImageFile().fillPath(cursor.getString(0));
                        allImages.addImgFileBloody(image);
                        LocalImageFile dir = dirs.get(image.getDirPath());
                        if (dir == null) {
                            dir = new LocalImageFile();
                            dirs.put(image.getDirPath(), dir);
                            folders.add(dir);
                        }
                        dir.addImgFile(image);
                    }
                    cursor.close();
                }
                subscriber.onNext(folders);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
