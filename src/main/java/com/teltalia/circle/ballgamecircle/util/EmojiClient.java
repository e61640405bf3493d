/*
 * Builds fixed emoji catalogues from app string and drawable resources and serves them as RxJava
 * Observables backed by a greenDAO EEmoji table. Each of seven private builders appends entries
 * tagged with one group value, from 1 to 7, to a list the caller passes in, and each public loader
 * pairs with one builder. On subscription, which runs on the io scheduler, a loader first queries
 * the table for its group's rows and emits them if any exist. Otherwise it builds the list, emits
 * it, then inserts it in one transaction. A forced refresh deletes the whole table first, which
 * empties every other group too.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.content.Context;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EEmoji;
import com.teltalia.circle.ballgamecircle.model.dao.EEmojiDao;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * All members are static and there are no fields. The only state the methods share is the EEmoji
 * table reached through DaoManager, which the loaders read, clear and fill. Because that table is
 * shared, one loader's forced refresh changes what the others find on their next call.
 */
public class EmojiClient {

    /**
     * Appends the group-1 catalogue to the given list without clearing it first, so the list must
     * arrive empty to end up with exactly these entries. It adds 147 entries: 108 from emoji_
     * resources, then 39 from baozi_ resources. Each is built with the group value 1, the same
     * value loadEmojis filters Emoji_group on.
     */
    private static void init(Context context, List<EEmoji> eEmojis){
        // getString resolves text for the current configuration, so the stored name reflects the
        // locale active when the list was built. Cached rows keep that text until a forced refresh
        // or an empty group triggers a rebuild.
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_smile), R.drawable.emoji_smile, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_unglad), R.drawable.emoji_unglad, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_honey), R.drawable.emoji_honey, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_dull), R.drawable.emoji_dull, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_glad), R.drawable.emoji_glad, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cry_loud), R.drawable.emoji_cry_loud, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shy), R.drawable.emoji_shy, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shut), R.drawable.emoji_shut, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sleep), R.drawable.emoji_sleep, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cry), R.drawable.emoji_cry, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_angry), R.drawable.emoji_angry, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_kiddy), R.drawable.emoji_kiddy, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_xii), R.drawable.emoji_xii, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_surprise), R.drawable.emoji_surprise, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sadly), R.drawable.emoji_sadly, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cool), R.drawable.emoji_cool, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cold), R.drawable.emoji_cold, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_crazy), R.drawable.emoji_crazy, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_split), R.drawable.emoji_split, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_titter), R.drawable.emoji_titter, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cute), R.drawable.emoji_cute, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_baiyan), R.drawable.emoji_baiyan, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_arrogant), R.drawable.emoji_arrogant, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_zzz), R.drawable.emoji_zzz, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_frighten), R.drawable.emoji_frighten, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sweating), R.drawable.emoji_sweating, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_laugh), R.drawable.emoji_laugh, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_fighting), R.drawable.emoji_fighting, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_curse), R.drawable.emoji_curse, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_doubt), R.drawable.emoji_doubt, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_xuu), R.drawable.emoji_xuu, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_faint), R.drawable.emoji_faint, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_loser), R.drawable.emoji_loser, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bye), R.drawable.emoji_bye, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sweat), R.drawable.emoji_sweat, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_koubi), R.drawable.emoji_koubi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_applaud), R.drawable.emoji_applaud, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lost_face), R.drawable.emoji_lost_face, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_tease), R.drawable.emoji_tease, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_left_hen), R.drawable.emoji_left_hen, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_right_hen), R.drawable.emoji_right_hen, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_tired), R.drawable.emoji_tired, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_disdain), R.drawable.emoji_disdain, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_chagrin), R.drawable.emoji_chagrin, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_crying), R.drawable.emoji_crying, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cattiness), R.drawable.emoji_cattiness, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_kiss), R.drawable.emoji_kiss, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_he), R.drawable.emoji_he, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_poor), R.drawable.emoji_poor, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_salute), R.drawable.emoji_salute, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_embarrass), R.drawable.emoji_embarrass, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_console), R.drawable.emoji_console, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_kidding), R.drawable.emoji_kidding, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shock), R.drawable.emoji_shock, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_awkward), R.drawable.emoji_awkward, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sigh), R.drawable.emoji_sigh, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_carry_on), R.drawable.emoji_carry_on, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_catch_cold), R.drawable.emoji_catch_cold, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_show_love), R.drawable.emoji_show_love, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_knife), R.drawable.emoji_knife, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_mellon), R.drawable.emoji_mellon, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_beer), R.drawable.emoji_beer, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cafe), R.drawable.emoji_cafe, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_rice), R.drawable.emoji_rice, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_pig), R.drawable.emoji_pig, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_rose), R.drawable.emoji_rose, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shake_fade), R.drawable.emoji_shake_fade, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lips), R.drawable.emoji_lips, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_heart), R.drawable.emoji_heart, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sad), R.drawable.emoji_sad, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cake), R.drawable.emoji_cake, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bang), R.drawable.emoji_bang, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_poo), R.drawable.emoji_poo, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_evening), R.drawable.emoji_evening, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sun), R.drawable.emoji_sun, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_present), R.drawable.emoji_present, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_good), R.drawable.emoji_good, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bad), R.drawable.emoji_bad, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shake_hand), R.drawable.emoji_shake_hand, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_yeah), R.drawable.emoji_yeah, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_ok), R.drawable.emoji_ok, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_happy), R.drawable.emoji_happy, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_paozhu), R.drawable.emoji_paozhu, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lantern), R.drawable.emoji_lantern, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_majiang), R.drawable.emoji_majiang, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_mic), R.drawable.emoji_mic, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shopping), R.drawable.emoji_shopping, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_envelope), R.drawable.emoji_envelope, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_xiangqi), R.drawable.emoji_xiangqi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_firework), R.drawable.emoji_firework, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_candle), R.drawable.emoji_candle, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_upset), R.drawable.emoji_upset, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lollipop), R.drawable.emoji_lollipop, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_milk_bottle), R.drawable.emoji_milk_bottle, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_noddle), R.drawable.emoji_noddle, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_banana), R.drawable.emoji_banana, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_airplane), R.drawable.emoji_airplane, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_money), R.drawable.emoji_money, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_car), R.drawable.emoji_car, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cloud), R.drawable.emoji_cloud, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_rain), R.drawable.emoji_rain, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_panda), R.drawable.emoji_panda, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bulb), R.drawable.emoji_bulb, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_windmill), R.drawable.emoji_windmill, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_alarm), R.drawable.emoji_alarm, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_umbrella), R.drawable.emoji_umbrella, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_balloon), R.drawable.emoji_balloon, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_diamond), R.drawable.emoji_diamond, 1));
        // From here the baozi_ resources also go into group 1. initBaoziGifEmojis adds a subset of
        // the same string and drawable resources under group 4, so one picture can be stored as
        // two rows that differ only in group value.
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_aojiao), R.drawable.baozi_aojiao, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_baiyan), R.drawable.baozi_baiyan, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_banguilian), R.drawable.baozi_banguilian, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_bishi), R.drawable.baozi_bishi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_bizui), R.drawable.baozi_bizui, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_dahan), R.drawable.baozi_dahan, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_daku), R.drawable.baozi_daku, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_daxiao), R.drawable.baozi_daxiao, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_deyi), R.drawable.baozi_deyi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_dianzan), R.drawable.baozi_dianzan, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_fadai), R.drawable.baozi_fadai, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_fendou), R.drawable.baozi_fendou, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_ganga), R.drawable.baozi_ganga, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_ganmaole), R.drawable.baozi_ganmaole, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_haixiu), R.drawable.baozi_haixiu, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_huaixiao), R.drawable.baozi_huaixiao, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_jie), R.drawable.baozi_jie, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_jingxia), R.drawable.baozi_jingxia, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_keai), R.drawable.baozi_keai, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_kelian), R.drawable.baozi_kelian, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_koubi), R.drawable.baozi_koubi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_ku), R.drawable.baozi_ku, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_kun), R.drawable.baozi_kun, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_piezui), R.drawable.baozi_piezui, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_qidai), R.drawable.baozi_qidai, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_qinqin), R.drawable.baozi_qinqin, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_se), R.drawable.baozi_se, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_shengqi), R.drawable.baozi_shengqi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_shuai), R.drawable.baozi_shuai, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_shuijiao), R.drawable.baozi_shuijiao, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_tanqi), R.drawable.baozi_tanqi, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_touxiao), R.drawable.baozi_touxiao, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_weixiao), R.drawable.baozi_weixiao, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_xiangdaole), R.drawable.baozi_xiangdaole, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_xiee), R.drawable.baozi_xiee, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_yiwen), R.drawable.baozi_yiwen, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_yun), R.drawable.baozi_yun, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_zaijian), R.drawable.baozi_zaijian, 1));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_zhouma), R.drawable.baozi_zhouma, 1));
    }


    /**
     * Appends the 28 girl_ entries with group value 2, the value loadGirlsEmojis queries on. Like
     * the other builders it only appends, so it relies on the caller's list being empty.
     */
    private static void initGirlsEmojis(Context context, List<EEmoji> eEmojis){
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_aojiao), R.drawable.girl_aojiao, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_bishi), R.drawable.girl_bishi, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_daxiao), R.drawable.girl_daxiao, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_fadai), R.drawable.girl_fadai, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_haixiu), R.drawable.girl_haixiu, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_huaixiao), R.drawable.girl_huaixiao, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_jie), R.drawable.girl_jie, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_jingxia), R.drawable.girl_jingxia, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_jingya), R.drawable.girl_jingya, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_keai), R.drawable.girl_keai, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_kelian), R.drawable.girl_kelian, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_koubi), R.drawable.girl_koubi, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_ku), R.drawable.girl_ku, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_kun), R.drawable.girl_kun, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_nanguo), R.drawable.girl_nanguo, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_qinqin), R.drawable.girl_qinqin, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_se), R.drawable.girl_se, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_shuijiao), R.drawable.girl_shuijiao, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_tanqi), R.drawable.girl_tanqi, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_weiqu), R.drawable.girl_weiqu, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_weixiao), R.drawable.girl_weixiao, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_wuyu), R.drawable.girl_wuyu, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_xianqi), R.drawable.girl_xianqi, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_xu), R.drawable.girl_xu, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_yiwen), R.drawable.girl_yiwen, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_yun), R.drawable.girl_yun, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_zaijian), R.drawable.girl_zaijian, 2));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.girl_zuoguilian), R.drawable.girl_zuoguilian, 2));
    }

    /**
     * Appends 48 entries with group value 3. All of them reuse string and drawable resources that
     * init already lists under group 1, in a different order. The group value is therefore the
     * only thing separating these rows from the group-1 rows built from the same resources.
     */
    private static void initGifEmojis(Context context, List<EEmoji> eEmojis){
        // On a rebuild the emitted list keeps this add order, so reordering these lines changes
        // what the subscriber first receives. Rows served later from the cache follow the query's
        // order instead.
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_ok), R.drawable.emoji_ok, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lollipop), R.drawable.emoji_lollipop, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_paozhu), R.drawable.emoji_paozhu, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_poo), R.drawable.emoji_poo, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bad), R.drawable.emoji_bad, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_rice), R.drawable.emoji_rice, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cake), R.drawable.emoji_cake, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_knife), R.drawable.emoji_knife, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lantern), R.drawable.emoji_lantern, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bulb), R.drawable.emoji_bulb, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_good), R.drawable.emoji_good, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_majiang), R.drawable.emoji_majiang, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_upset), R.drawable.emoji_upset, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_airplane), R.drawable.emoji_airplane, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_windmill), R.drawable.emoji_windmill, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shopping), R.drawable.emoji_shopping, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_mic), R.drawable.emoji_mic, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cafe), R.drawable.emoji_cafe, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_noddle), R.drawable.emoji_noddle, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_candle), R.drawable.emoji_candle, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_firework), R.drawable.emoji_firework, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_present), R.drawable.emoji_present, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_rose), R.drawable.emoji_rose, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shake_fade), R.drawable.emoji_shake_fade, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_milk_bottle), R.drawable.emoji_milk_bottle, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_alarm), R.drawable.emoji_alarm, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_beer), R.drawable.emoji_beer, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_balloon), R.drawable.emoji_balloon, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_car), R.drawable.emoji_car, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_money), R.drawable.emoji_money, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sun), R.drawable.emoji_sun, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_evening), R.drawable.emoji_evening, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_shake_hand), R.drawable.emoji_shake_hand, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_mellon), R.drawable.emoji_mellon, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_happy), R.drawable.emoji_happy, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_rain), R.drawable.emoji_rain, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_banana), R.drawable.emoji_banana, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_xiangqi), R.drawable.emoji_xiangqi, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_heart), R.drawable.emoji_heart, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_sad), R.drawable.emoji_sad, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_envelope), R.drawable.emoji_envelope, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_panda), R.drawable.emoji_panda, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_yeah), R.drawable.emoji_yeah, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_umbrella), R.drawable.emoji_umbrella, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_cloud), R.drawable.emoji_cloud, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_bang), R.drawable.emoji_bang, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_pig), R.drawable.emoji_pig, 3));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.emoji_lips), R.drawable.emoji_lips, 3));

    }
    /**
     * Appends 34 entries with group value 4, all taken from the baozi_ resources that init also
     * adds under group 1. Five of init's baozi_ names are not repeated here: deyi, fendou, ganga,
     * jie and zhouma.
     */
    private static void initBaoziGifEmojis(Context context, List<EEmoji> eEmojis){
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_aojiao), R.drawable.baozi_aojiao, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_baiyan), R.drawable.baozi_baiyan, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_banguilian), R.drawable.baozi_banguilian, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_bishi), R.drawable.baozi_bishi, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_bizui), R.drawable.baozi_bizui, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_dahan), R.drawable.baozi_dahan, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_daku), R.drawable.baozi_daku, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_daxiao), R.drawable.baozi_daxiao, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_dianzan), R.drawable.baozi_dianzan, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_fadai), R.drawable.baozi_fadai, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_ganmaole), R.drawable.baozi_ganmaole, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_haixiu), R.drawable.baozi_haixiu, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_huaixiao), R.drawable.baozi_huaixiao, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_jingxia), R.drawable.baozi_jingxia, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_keai), R.drawable.baozi_keai, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_kelian), R.drawable.baozi_kelian, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_koubi), R.drawable.baozi_koubi, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_ku), R.drawable.baozi_ku, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_kun), R.drawable.baozi_kun, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_piezui), R.drawable.baozi_piezui, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_qidai), R.drawable.baozi_qidai, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_qinqin), R.drawable.baozi_qinqin, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_se), R.drawable.baozi_se, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_shengqi), R.drawable.baozi_shengqi, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_shuai), R.drawable.baozi_shuai, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_shuijiao), R.drawable.baozi_shuijiao, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_tanqi), R.drawable.baozi_tanqi, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_touxiao), R.drawable.baozi_touxiao, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_weixiao), R.drawable.baozi_weixiao, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_xiangdaole), R.drawable.baozi_xiangdaole, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_xiee), R.drawable.baozi_xiee, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_yiwen), R.drawable.baozi_yiwen, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_yun), R.drawable.baozi_yun, 4));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.baozi_zaijian), R.drawable.baozi_zaijian, 4));
    }
    /**
     * Appends the eight lolita_ entries with group value 5, the value loadLoLiTaGifEmojis filters
     * on. Adding a line here reaches an install that already holds group-5 rows only after a
     * forced refresh, because the loader returns any stored rows as they are.
     */
    private static void initLoLiTaGifEmojis(Context context, List<EEmoji> eEmojis){
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_feiwen), R.drawable.lolita_feiwen, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_haixiu), R.drawable.lolita_haixiu, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_jintianyemeimeida), R.drawable.lolita_jintianyemeimeida, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_maimaimai), R.drawable.lolita_maimaimai, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_nizou), R.drawable.lolita_nizou, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_shiai), R.drawable.lolita_shiai, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_tiaowu), R.drawable.lolita_tiaowu, 5));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.lolita_zipaiyige), R.drawable.lolita_zipaiyige, 5));
    }
    /**
     * Appends eight entries, all from beibaoxiong_ resources, with group value 6, the value
     * loadKuMaGifEmojis filters on. The resource prefix and the method name differ; only the group
     * value ties these rows to their loader.
     */
    private static void initKuMaGifEmojis(Context context, List<EEmoji> eEmojis){
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_daku), R.drawable.beibaoxiong_daku, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_guzhang), R.drawable.beibaoxiong_guzhang, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_haoea), R.drawable.beibaoxiong_haoea, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_kuaipao), R.drawable.beibaoxiong_kuaipao, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_shizaixiashule), R.drawable.beibaoxiong_shizaixiashule, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_tuifei), R.drawable.beibaoxiong_tuifei, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_yun), R.drawable.beibaoxiong_yun, 6));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.beibaoxiong_zaijian), R.drawable.beibaoxiong_zaijian, 6));
    }
    /**
     * Appends the eight evil_ entries with group value 7, the value loadEvilGifEmojis filters on.
     * Two of the lines space the argument as "7 )", but every entry still gets group 7.
     */
    private static void initEvilGifEmojis(Context context, List<EEmoji> eEmojis){
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_bangbang), R.drawable.evil_bangbang, 7));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_dog), R.drawable.evil_dog, 7));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_laugh), R.drawable.evil_laugh,7 ));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_jingkong), R.drawable.evil_jingkong, 7));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_lvelve), R.drawable.evil_lvelve, 7));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_look), R.drawable.evil_look, 7));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_wen), R.drawable.evil_wen,7 ));
        eEmojis.add(new EEmoji(context.getResources().getString(R.string.evil_zhuangqiang), R.drawable.evil_zhuangqiang, 7));
    }

    /**
     * Passes false, so stored group-1 rows are used whenever any exist. For example, a first call
     * on an empty table builds and stores 147 rows, and a second call returns those 147 from the
     * database without touching resources.
     */
    public static Observable<List<EEmoji>> loadEmojis(Context context){
        return loadEmojis(context, false);
    }
    /**
     * Unlike loadEmojis(Context), this overload passes true. Every call through it deletes the
     * rows of all groups, then builds, emits and stores the 28 group-2 entries. It never serves
     * group 2 from the cache.
     */
    public static Observable<List<EEmoji>> loadGirlsEmojis(Context context){
        return loadGirlsEmojis(context, true);
    }

    /**
     * Returns a cold Observable: nothing runs until subscription, and each subscription repeats
     * the whole query-or-rebuild sequence. The work, including database and resource access, runs
     * on an io thread, and results arrive on that thread unless the caller adds observeOn. A
     * normal run emits one list and then completes. With forceRefresh true, every row in the table
     * is deleted first, not just the group-1 rows.
     */
    public static Observable<List<EEmoji>> loadEmojis(Context context, boolean forceRefresh){
        // The anonymous OnSubscribe captures context and forceRefresh, which Java requires to be
        // effectively final. The same Observable therefore always repeats the mode it was created
        // with.
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    // Holds either the cached rows or the freshly built catalogue. On the rebuild
                    // path the same list object goes to onNext and then to insertInTx.
                    List<EEmoji> eEmojis = new ArrayList<>();
                    // The DAO is looked up inside each subscription, on the io thread, not when
                    // the Observable is created. A failure here is caught below and reported
                    // through onError.
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    // With forceRefresh false the cache is tried first. With true the query is
                    // skipped and the table is cleared before building.
                    if(!forceRefresh) {
                        // Loads only rows whose Emoji_group equals 1. No orderBy is set, so cached
                        // rows come back in the query's order, while a rebuild emits them in
                        // init's add order.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(1)).build().list());
                        // Any stored group-1 row counts as a full cache. If only 10 of the 147
                        // rows are present, those 10 are returned and nothing is rebuilt. Entries
                        // added to init reach an existing install only through a forced refresh or
                        // an empty group.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            // Returning here keeps the rebuild below from running, which would
                            // otherwise emit a second list after onCompleted.
                            return;
                        }
                    }else {
                        // deleteAll removes the rows of all seven groups. After a forced refresh
                        // here, each of the other loaders finds no cached rows and rebuilds its
                        // own group on its next non-forced call.
                        eEmojiDao.deleteAll();
                    }
                    // Reached when forced or when group 1 had no rows. In both cases the list is
                    // still empty, so init's appends yield exactly the 147 entries.
                    init(context, eEmojis);
                    // The list is emitted before it is written, so the subscriber does not wait
                    // for the insert. If insertInTx then throws, the subscriber sees this onNext
                    // followed by onError.
                    subscriber.onNext(eEmojis);
                    // insertInTx writes the whole batch in a single transaction. If it fails, the
                    // batch is rolled back, the group stays empty, and the next non-forced call
                    // rebuilds again.
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){
                    // Covers failures from the DAO lookup, the query, the deleteAll, resource
                    // lookups inside init, and the insert. Each is reported to the subscriber
                    // instead of being thrown on the io thread.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Follows the same cache-or-rebuild flow as loadEmojis(Context, boolean), keyed on group 2 and
     * built by initGirlsEmojis. A first non-forced call on an empty table emits and stores 28
     * rows, and later non-forced calls return those 28 from the database.
     */
    public static Observable<List<EEmoji>> loadGirlsEmojis(Context context, boolean forceRefresh){
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    List<EEmoji> eEmojis = new ArrayList<>();
                    // Fetched per subscription on the io thread, like the other loaders. All
                    // loaders write through the same DAO, so their rows share one table.
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    if(!forceRefresh) {
                        // Filters on group 2, so rows of the other groups are left out of this
                        // result even though they sit in the same table.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(2)).build().list());
                        // A single stored girl row is enough to skip the rebuild, so the result
                        // can hold fewer than 28 entries if only some were stored.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            return;
                        }
                    }else {
                        // Clears the entire table, so the rows of group 1 and groups 3 to 7 are
                        // gone too until their loaders rebuild them. Through
                        // loadGirlsEmojis(Context) this step runs on every call.
                        eEmojiDao.deleteAll();
                    }
                    eEmojis.clear();
                    // Fills the list with the 28 girl_ entries in add order. That order is what
                    // the subscriber receives on this path.
                    initGirlsEmojis(context, eEmojis);
                    // Emitted before the insert. If the write fails, the subscriber gets this list
                    // and then onError.
                    subscriber.onNext(eEmojis);
                    // The 28 rows land in one transaction, and the next non-forced call finds them
                    // under group 2.
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){

                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Serves the 48-entry group-3 catalogue with the same cache-or-rebuild steps. Group 3 reuses
     * group-1 resources, so only the group filter keeps these rows apart from the static ones
     * built from the same names.
     */
    public static Observable<List<EEmoji>> loadGifEmojis(Context context, boolean forceRefresh){
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    List<EEmoji> eEmojis = new ArrayList<>();
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    if(!forceRefresh) {
                        // Querying on group 3 rather than on resource names matters here. The
                        // emoji_ strings and drawables stored in group-3 rows also appear in
                        // group-1 rows.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(3)).build().list());
                        // An empty group 3 occurs on first use or after any loader's forced
                        // refresh has cleared the table. It leads to the rebuild below.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            return;
                        }
                    }else {
                        // A forced gif refresh empties the table and then stores only the 48
                        // group-3 rows. A following loadEmojis(Context) finds no group-1 rows and
                        // rebuilds its 147.
                        eEmojiDao.deleteAll();
                    }
                    eEmojis.clear();
                    // Builds the 48 entries into the still-empty list, in initGifEmojis' add
                    // order.
                    initGifEmojis(context, eEmojis);
                    // The subscriber receives the list before it is persisted, the same order of
                    // steps as the other loaders.
                    subscriber.onNext(eEmojis);
                    // Stores all 48 rows under group 3 in one transaction, so later non-forced
                    // calls hit the cache.
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){

                    // Failures from any step above, including the insert after onNext, are passed
                    // to the subscriber here.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Loads group 4, the 34 baozi_ entries from initBaoziGifEmojis. The 39 baozi_ rows stored
     * under group 1 do not match this query and are never returned here.
     */
    public static Observable<List<EEmoji>> loadBaoziGifEmojis(Context context, boolean forceRefresh){
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    List<EEmoji> eEmojis = new ArrayList<>();
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    if(!forceRefresh) {
                        // Filters on group 4 only. Before this group has been built, the query
                        // returns nothing even when group-1 baozi_ rows exist.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(4)).build().list());
                        // Any group-4 rows found are emitted as they are, with no check against
                        // the 34 the builder would produce.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            return;
                        }
                    }else {
                        // Clears every group, not only group 4. The group-1 baozi_ rows are
                        // therefore removed as well and come back only when loadEmojis rebuilds.
                        eEmojiDao.deleteAll();
                    }
                    eEmojis.clear();
                    // Produces the 34 group-4 entries. Editing initBaoziGifEmojis changes what a
                    // rebuild stores but not rows already cached.
                    initBaoziGifEmojis(context, eEmojis);
                    // Emission comes before persistence, so a failed write reaches the subscriber
                    // as onError after this list.
                    subscriber.onNext(eEmojis);
                    // Writes the 34 rows in one transaction, so later non-forced calls return them
                    // from the cache.
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){

                    // Reports any failure in the steps above to the subscriber, including one
                    // raised by the insert after the list was emitted.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Loads group 5. On an empty table the 8 lolita_ entries are built, emitted and stored, and
     * later non-forced calls return those 8 from the database.
     */
    public static Observable<List<EEmoji>> loadLoLiTaGifEmojis(Context context, boolean forceRefresh){
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    List<EEmoji> eEmojis = new ArrayList<>();
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    if(!forceRefresh) {
                        // Filters on group 5, the value initLoLiTaGifEmojis passes for every
                        // entry.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(5)).build().list());
                        // Any stored group-5 row is treated as the whole set, and the rebuild is
                        // skipped.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            return;
                        }
                    }else {
                        // Deletes rows of all groups, then only the 8 group-5 rows are inserted
                        // back.
                        eEmojiDao.deleteAll();
                    }
                    eEmojis.clear();
                    // Appends the 8 entries to the empty list, in their add order.
                    initLoLiTaGifEmojis(context, eEmojis);
                    // The list is emitted before insertInTx runs, the same order as in the other
                    // loaders.
                    subscriber.onNext(eEmojis);
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){

                    // Failures from lookup, query, delete, resource access or insert reach the
                    // subscriber here.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Loads group 6, built from the beibaoxiong_ resources. A first non-forced call stores 8 rows,
     * and repeats return those 8 without reading resources.
     */
    public static Observable<List<EEmoji>> loadKuMaGifEmojis(Context context, boolean forceRefresh){
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    List<EEmoji> eEmojis = new ArrayList<>();
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    if(!forceRefresh) {
                        // Filters on group 6, the value every entry in initKuMaGifEmojis carries.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(6)).build().list());
                        // A non-empty result is returned as the cache, whatever its size.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            return;
                        }
                    }else {
                        // Clears all groups, so a forced call here also empties the other
                        // catalogues until their loaders rebuild them.
                        eEmojiDao.deleteAll();
                    }
                    eEmojis.clear();
                    // Builds the 8 group-6 entries into the emptied list.
                    initKuMaGifEmojis(context, eEmojis);
                    subscriber.onNext(eEmojis);
                    // Stores the 8 rows in one transaction after they have been emitted.
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){

                    // Any failure above, including one in the insert after onNext, is reported to
                    // the subscriber here.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
    /**
     * Loads group 7, the 8 evil_ entries. The steps match the other loaders: query the group,
     * return stored rows if any, otherwise build, emit and insert.
     */
    public static Observable<List<EEmoji>> loadEvilGifEmojis(Context context, boolean forceRefresh){
        return Observable.create(new Observable.OnSubscribe<List<EEmoji>>() {
            @Override
            public void call(Subscriber<? super List<EEmoji>> subscriber) {
                try {
                    List<EEmoji> eEmojis = new ArrayList<>();
                    EEmojiDao eEmojiDao = DaoManager.getInstance(context).getSession().getEEmojiDao();
                    if(!forceRefresh) {
                        // Filters on group 7, the value initEvilGifEmojis gives each entry.
                        eEmojis.addAll(eEmojiDao.queryBuilder().where(EEmojiDao.Properties.Emoji_group.eq(7)).build().list());
                        // One stored group-7 row is enough to skip the rebuild. Changes to
                        // initEvilGifEmojis therefore need a forced call to reach an existing
                        // table.
                        if (eEmojis.size() > 0){
                            subscriber.onNext(eEmojis);
                            subscriber.onCompleted();
                            return;
                        }
                    }else {
                        // Removes every row in the table. A forced evil refresh leaves only group
                        // 7 stored afterwards.
                        eEmojiDao.deleteAll();
                    }
                    eEmojis.clear();
                    // Appends the 8 evil_ entries. The list is empty here, so the result has
                    // exactly 8.
                    initEvilGifEmojis(context, eEmojis);
                    subscriber.onNext(eEmojis);
                    // Persists the 8 rows in one transaction after the subscriber has already
                    // received them.
                    eEmojiDao.insertInTx(eEmojis);
                }catch (Exception e){

                    // Errors from any step above reach the subscriber, even after the list has
                    // been emitted.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }
}
