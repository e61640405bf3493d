/*
 * Shows a grid of GIF images for the user to pick from, and hands the chosen one back to the
 * calling activity through setResult. On create it starts two independent background requests. One
 * fetches the user's VIP flag. The other fetches the GIF list, writes it into the local DAO table,
 * and only then binds the views, attaches click listeners and starts a Glide load for each one.
 * searchGif maps each view id to the name stored in that table and, as a side effect, sets the
 * shared type field. loadGif and findGifUrl both look that name up among rows with Gif_type 2:
 * loadGif builds a display URL, and findGifUrl returns the stored path together with type. A tap
 * by a non-VIP user opens a dialog that leads to VipInfoActivity, and every onResume refreshes the
 * VIP flag.
 */
package com.teltalia.circle.ballgamecircle.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EGifController;
import com.teltalia.circle.ballgamecircle.model.dao.EGifControllerDao;
import com.teltalia.circle.ballgamecircle.rest.model.EmojiInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.VipInfoBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener for every grid view and for the back view, and onClick
 * tells them apart only by view id. Every grid field below stays null until initViews runs, which
 * happens only after a successful GIF list response.
 */
public class VipFunctionActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate before either request starts, because the Rx callbacks, Glide, the DAO
     * manager, toasts and dialogs all read it.
     */
    Context context;
    /**
     * One overlay shared by loadVip, initGif and initData. showProgressView and hideProgressView
     * keep no count, so any hide call removes it even while another request is still in flight.
     */
    View loadingView;
    /**
     * Holds the kind of the view most recently passed to searchGif, not of a fixed view.
     * findGifUrl copies it into the result, so its value is only meaningful right after searchGif
     * has run for the tapped id. After initData finishes it is 1, because initData's last lookup
     * is flower_tug_of_war.
     */
    private int type = 1;

    /**
     * The gif_ views; searchGif tags every one of them with type 2. The first ten map to
     * fengexian_ names, the rest to names equal to their own ids.
     */
    GifImageView gif_spring;
    GifImageView gif_summer;
    GifImageView gif_autumn;
    GifImageView gif_winter;
    GifImageView gif_gear;
    GifImageView gif_cake;
    GifImageView gif_club;
    GifImageView gif_golf;
    GifImageView gif_dog;
    GifImageView gif_music;
    GifImageView gif_boat;
    GifImageView gif_carriage;
    GifImageView gif_cat;
    GifImageView gif_city;
    GifImageView gif_crab;
    GifImageView gif_dinosaur;
    GifImageView gif_doughnuts;
    GifImageView gif_foot;
    GifImageView gif_football;
    GifImageView gif_frog;
    GifImageView gif_pen;
    GifImageView gif_run;
    GifImageView gif_sakura;
    GifImageView gif_snooker;
    GifImageView gif_snow;
    GifImageView gif_sound;
    GifImageView gif_surf;
    GifImageView gif_sushi;
    GifImageView gif_suv;
    GifImageView gif_train;
    GifImageView gif_tug_of_war;

    /**
     * The flower_ views, each tagged type 1 by searchGif. The four season views map to title_
     * names rather than to names equal to their ids.
     */
    GifImageView flower_boat;
    GifImageView flower_carriage;
    GifImageView flower_cat;
    GifImageView flower_city;
    GifImageView flower_crab;
    GifImageView flower_dinosaur;
    GifImageView flower_doughnuts;
    GifImageView flower_foot;
    GifImageView flower_football;
    GifImageView flower_frog;
    GifImageView flower_pen;
    GifImageView flower_run;
    GifImageView flower_sakura;
    GifImageView flower_snooker;
    GifImageView flower_snow;
    GifImageView flower_sound;
    GifImageView flower_surf;
    GifImageView flower_sushi;
    GifImageView flower_suv;
    GifImageView flower_train;
    GifImageView flower_tug_of_war;
    GifImageView flower_spring;
    GifImageView flower_summer;
    GifImageView flower_autumn;
    GifImageView flower_winter;

    /**
     * Assigned at the start of initGif, before the request is sent, so the transaction in onNext
     * and every later lookup in loadGif and findGifUrl find it set.
     */
    EGifControllerDao eGifControllerDao;
    /**
     * Nine-cell themed groups (club, gear, cake, golf, dog, music). searchGif maps each cell to a
     * name identical to its id name, with type 1.
     */
    GifImageView club_1;
    GifImageView club_2;
    GifImageView club_3;
    GifImageView club_4;
    GifImageView club_5;
    GifImageView club_6;
    GifImageView club_7;
    GifImageView club_8;
    GifImageView club_9;
    GifImageView gear_1;
    GifImageView gear_2;
    GifImageView gear_3;
    GifImageView gear_4;
    GifImageView gear_5;
    GifImageView gear_6;
    GifImageView gear_7;
    GifImageView gear_8;
    GifImageView gear_9;
    GifImageView cake_1;
    GifImageView cake_2;
    GifImageView cake_3;
    GifImageView cake_4;
    GifImageView cake_5;
    GifImageView cake_6;
    GifImageView cake_7;
    GifImageView cake_8;
    GifImageView cake_9;
    GifImageView golf_1;
    GifImageView golf_2;
    GifImageView golf_3;
    GifImageView golf_4;
    GifImageView golf_5;
    GifImageView golf_6;
    GifImageView golf_7;
    GifImageView golf_8;
    GifImageView golf_9;
    GifImageView dog_1;
    GifImageView dog_2;
    GifImageView dog_3;
    GifImageView dog_4;
    GifImageView dog_5;
    GifImageView dog_6;
    GifImageView dog_7;
    GifImageView dog_8;
    GifImageView dog_9;
    GifImageView music_1;
    GifImageView music_2;
    GifImageView music_3;
    GifImageView music_4;
    GifImageView music_5;
    GifImageView music_6;
    GifImageView music_7;
    GifImageView music_8;
    GifImageView music_9;
    /**
     * Scratch buffer shared by loadGif and findGifUrl. Each call clears it and then adds at most
     * one row because of limit(1), so no result carries over from an earlier lookup.
     */
    List<EGifController> resultList = new ArrayList<>();
    /**
     * Stays false until a loadVip response carries isVIP "1". A grid tap before that response
     * arrives, or after a failed one, takes the non-VIP dialog path.
     */
    boolean vip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and loadingView must be found before
        // loadVip, whose first step shows it.
        setContentView(R.layout.activity_vip_function);
        context = this;
        loadingView = findViewById(R.id.loading_view);
        // The VIP request and the GIF request run concurrently and neither waits for the other.
        // onResume, which follows onCreate, sends the VIP request once more.
        loadVip();
        initGif();
    }

    /**
     * Binds every grid field from the layout. It is called only from the successful branch of
     * initGif's onNext, and registClick and initData dereference these fields, so both must run
     * after it.
     */
    private void initViews() {
        context = this;
        // The back view's listener is attached here as well, so the back view responds to taps
        // only after a GIF list response with code "0" has been handled.
        findViewById(R.id.back_view).setOnClickListener(this);
        gif_spring = (GifImageView) findViewById(R.id.gif_spring);
        gif_summer = (GifImageView) findViewById(R.id.gif_summer);
        gif_autumn = (GifImageView) findViewById(R.id.gif_autumn);
        gif_winter = (GifImageView) findViewById(R.id.gif_winter);
        gif_gear = (GifImageView) findViewById(R.id.gif_gear);
        gif_cake = (GifImageView) findViewById(R.id.gif_cake);
        gif_club = (GifImageView) findViewById(R.id.gif_club);
        gif_golf = (GifImageView) findViewById(R.id.gif_golf);
        gif_dog = (GifImageView) findViewById(R.id.gif_dog);
        gif_music = (GifImageView) findViewById(R.id.gif_music);
        gif_boat = (GifImageView) findViewById(R.id.gif_boat);
        gif_carriage = (GifImageView) findViewById(R.id.gif_carriage);
        gif_cat = (GifImageView) findViewById(R.id.gif_cat);
        gif_city = (GifImageView) findViewById(R.id.gif_city);
        gif_crab = (GifImageView) findViewById(R.id.gif_crab);
        gif_dinosaur = (GifImageView) findViewById(R.id.gif_dinosaur);
        gif_doughnuts = (GifImageView) findViewById(R.id.gif_doughnuts);
        gif_foot = (GifImageView) findViewById(R.id.gif_foot);
        gif_football = (GifImageView) findViewById(R.id.gif_football);
        gif_frog = (GifImageView) findViewById(R.id.gif_frog);
        gif_pen = (GifImageView) findViewById(R.id.gif_pen);
        gif_run = (GifImageView) findViewById(R.id.gif_run);
        gif_sakura = (GifImageView) findViewById(R.id.gif_sakura);
        gif_snooker = (GifImageView) findViewById(R.id.gif_snooker);
        gif_snow = (GifImageView) findViewById(R.id.gif_snow);
        gif_sound = (GifImageView) findViewById(R.id.gif_sound);
        gif_surf = (GifImageView) findViewById(R.id.gif_surf);
        gif_sushi = (GifImageView) findViewById(R.id.gif_sushi);
        gif_suv = (GifImageView) findViewById(R.id.gif_suv);
        gif_train = (GifImageView) findViewById(R.id.gif_train);
        gif_tug_of_war = (GifImageView) findViewById(R.id.gif_tug_of_war);

        // The flower views are bound in a different order from their declarations. Order does not
        // matter here because each field is found by its own id.
        flower_boat = (GifImageView) findViewById(R.id.flower_boat);
        flower_carriage = (GifImageView) findViewById(R.id.flower_carriage);
        flower_cat = (GifImageView) findViewById(R.id.flower_cat);
        flower_city = (GifImageView) findViewById(R.id.flower_city);
        flower_crab = (GifImageView) findViewById(R.id.flower_crab);
        flower_dinosaur = (GifImageView) findViewById(R.id.flower_dinosaur);
        flower_doughnuts = (GifImageView) findViewById(R.id.flower_doughnuts);
        flower_foot = (GifImageView) findViewById(R.id.flower_foot);
        flower_football = (GifImageView) findViewById(R.id.flower_football);
        flower_frog = (GifImageView) findViewById(R.id.flower_frog);
        flower_pen = (GifImageView) findViewById(R.id.flower_pen);
        flower_run = (GifImageView) findViewById(R.id.flower_run);
        flower_sakura = (GifImageView) findViewById(R.id.flower_sakura);
        flower_snooker = (GifImageView) findViewById(R.id.flower_snooker);
        flower_snow = (GifImageView) findViewById(R.id.flower_snow);
        flower_sound = (GifImageView) findViewById(R.id.flower_sound);
        flower_surf = (GifImageView) findViewById(R.id.flower_surf);
        flower_sushi = (GifImageView) findViewById(R.id.flower_sushi);
        flower_suv = (GifImageView) findViewById(R.id.flower_suv);
        flower_train = (GifImageView) findViewById(R.id.flower_train);
        flower_tug_of_war = (GifImageView) findViewById(R.id.flower_tug_of_war);
        flower_spring = (GifImageView) findViewById(R.id.flower_spring);
        flower_summer = (GifImageView) findViewById(R.id.flower_summer);
        flower_autumn = (GifImageView) findViewById(R.id.flower_autumn);
        flower_winter = (GifImageView) findViewById(R.id.flower_winter);

        // Numbered cells, nine per theme. Their ids must exist in activity_vip_function, otherwise
        // the casts leave null fields that registClick would dereference.
        club_1 = (GifImageView) findViewById(R.id.club_1);
        club_2 = (GifImageView) findViewById(R.id.club_2);
        club_3 = (GifImageView) findViewById(R.id.club_3);
        club_4 = (GifImageView) findViewById(R.id.club_4);
        club_5 = (GifImageView) findViewById(R.id.club_5);
        club_6 = (GifImageView) findViewById(R.id.club_6);
        club_7 = (GifImageView) findViewById(R.id.club_7);
        club_8 = (GifImageView) findViewById(R.id.club_8);
        club_9 = (GifImageView) findViewById(R.id.club_9);
        gear_1 = (GifImageView) findViewById(R.id.gear_1);
        gear_2 = (GifImageView) findViewById(R.id.gear_2);
        gear_3 = (GifImageView) findViewById(R.id.gear_3);
        gear_4 = (GifImageView) findViewById(R.id.gear_4);
        gear_5 = (GifImageView) findViewById(R.id.gear_5);
        gear_6 = (GifImageView) findViewById(R.id.gear_6);
        gear_7 = (GifImageView) findViewById(R.id.gear_7);
        gear_8 = (GifImageView) findViewById(R.id.gear_8);
        gear_9 = (GifImageView) findViewById(R.id.gear_9);
        cake_1 = (GifImageView) findViewById(R.id.cake_1);
        cake_2 = (GifImageView) findViewById(R.id.cake_2);
        cake_3 = (GifImageView) findViewById(R.id.cake_3);
        cake_4 = (GifImageView) findViewById(R.id.cake_4);
        cake_5 = (GifImageView) findViewById(R.id.cake_5);
        cake_6 = (GifImageView) findViewById(R.id.cake_6);
        cake_7 = (GifImageView) findViewById(R.id.cake_7);
        cake_8 = (GifImageView) findViewById(R.id.cake_8);
        cake_9 = (GifImageView) findViewById(R.id.cake_9);
        golf_1 = (GifImageView) findViewById(R.id.golf_1);
        golf_2 = (GifImageView) findViewById(R.id.golf_2);
        golf_3 = (GifImageView) findViewById(R.id.golf_3);
        golf_4 = (GifImageView) findViewById(R.id.golf_4);
        golf_5 = (GifImageView) findViewById(R.id.golf_5);
        golf_6 = (GifImageView) findViewById(R.id.golf_6);
        golf_7 = (GifImageView) findViewById(R.id.golf_7);
        golf_8 = (GifImageView) findViewById(R.id.golf_8);
        golf_9 = (GifImageView) findViewById(R.id.golf_9);
        dog_1 = (GifImageView) findViewById(R.id.dog_1);
        dog_2 = (GifImageView) findViewById(R.id.dog_2);
        dog_3 = (GifImageView) findViewById(R.id.dog_3);
        dog_4 = (GifImageView) findViewById(R.id.dog_4);
        dog_5 = (GifImageView) findViewById(R.id.dog_5);
        dog_6 = (GifImageView) findViewById(R.id.dog_6);
        dog_7 = (GifImageView) findViewById(R.id.dog_7);
        dog_8 = (GifImageView) findViewById(R.id.dog_8);
        dog_9 = (GifImageView) findViewById(R.id.dog_9);
        music_1 = (GifImageView) findViewById(R.id.music_1);
        music_2 = (GifImageView) findViewById(R.id.music_2);
        music_3 = (GifImageView) findViewById(R.id.music_3);
        music_4 = (GifImageView) findViewById(R.id.music_4);
        music_5 = (GifImageView) findViewById(R.id.music_5);
        music_6 = (GifImageView) findViewById(R.id.music_6);
        music_7 = (GifImageView) findViewById(R.id.music_7);
        music_8 = (GifImageView) findViewById(R.id.music_8);
        music_9 = (GifImageView) findViewById(R.id.music_9);
    }

    /**
     * Routes taps on every bound grid view to onClick. Each view registered here has a matching
     * branch in searchGif, so a tap by a VIP user always yields a non-null name to look up.
     */
    private void registClick() {
        gif_spring.setOnClickListener(this);
        gif_summer.setOnClickListener(this);
        gif_autumn.setOnClickListener(this);
        gif_winter.setOnClickListener(this);
        gif_gear.setOnClickListener(this);
        gif_cake.setOnClickListener(this);
        gif_club.setOnClickListener(this);
        gif_golf.setOnClickListener(this);
        gif_dog.setOnClickListener(this);
        gif_music.setOnClickListener(this);

        // The second row of gif_ views. Like the first ten, they resolve to type 2 when tapped.
        gif_boat.setOnClickListener(this);
        gif_carriage.setOnClickListener(this);
        gif_cat.setOnClickListener(this);
        gif_city.setOnClickListener(this);
        gif_crab.setOnClickListener(this);
        gif_dinosaur.setOnClickListener(this);
        gif_doughnuts.setOnClickListener(this);
        gif_foot.setOnClickListener(this);
        gif_football.setOnClickListener(this);
        gif_frog.setOnClickListener(this);
        gif_pen.setOnClickListener(this);
        gif_run.setOnClickListener(this);
        gif_sakura.setOnClickListener(this);
        gif_snooker.setOnClickListener(this);
        gif_snow.setOnClickListener(this);
        gif_sound.setOnClickListener(this);
        gif_surf.setOnClickListener(this);
        gif_sushi.setOnClickListener(this);
        gif_suv.setOnClickListener(this);
        gif_train.setOnClickListener(this);
        gif_tug_of_war.setOnClickListener(this);

        // Flower views, all of which resolve to type 1 when tapped.
        flower_boat.setOnClickListener(this);
        flower_carriage.setOnClickListener(this);
        flower_cat.setOnClickListener(this);
        flower_city.setOnClickListener(this);
        flower_crab.setOnClickListener(this);
        flower_dinosaur.setOnClickListener(this);
        flower_doughnuts.setOnClickListener(this);
        flower_foot.setOnClickListener(this);
        flower_football.setOnClickListener(this);
        flower_frog.setOnClickListener(this);
        flower_pen.setOnClickListener(this);
        flower_run.setOnClickListener(this);
        flower_sakura.setOnClickListener(this);
        flower_snooker.setOnClickListener(this);
        flower_snow.setOnClickListener(this);
        flower_sound.setOnClickListener(this);
        flower_surf.setOnClickListener(this);
        flower_sushi.setOnClickListener(this);
        flower_suv.setOnClickListener(this);
        flower_train.setOnClickListener(this);
        flower_tug_of_war.setOnClickListener(this);
        flower_spring.setOnClickListener(this);
        flower_summer.setOnClickListener(this);
        flower_autumn.setOnClickListener(this);
        flower_winter.setOnClickListener(this);

        // The numbered theme cells are registered in a different order from how they are bound;
        // the order has no effect on behaviour.
        club_1.setOnClickListener(this);
        club_2.setOnClickListener(this);
        club_3.setOnClickListener(this);
        club_4.setOnClickListener(this);
        club_5.setOnClickListener(this);
        club_6.setOnClickListener(this);
        club_7.setOnClickListener(this);
        club_8.setOnClickListener(this);
        club_9.setOnClickListener(this);
        golf_1.setOnClickListener(this);
        golf_2.setOnClickListener(this);
        golf_3.setOnClickListener(this);
        golf_4.setOnClickListener(this);
        golf_5.setOnClickListener(this);
        golf_6.setOnClickListener(this);
        golf_7.setOnClickListener(this);
        golf_8.setOnClickListener(this);
        golf_9.setOnClickListener(this);
        gear_1.setOnClickListener(this);
        gear_2.setOnClickListener(this);
        gear_3.setOnClickListener(this);
        gear_4.setOnClickListener(this);
        gear_5.setOnClickListener(this);
        gear_6.setOnClickListener(this);
        gear_7.setOnClickListener(this);
        gear_8.setOnClickListener(this);
        gear_9.setOnClickListener(this);
        cake_1.setOnClickListener(this);
        cake_2.setOnClickListener(this);
        cake_3.setOnClickListener(this);
        cake_4.setOnClickListener(this);
        cake_5.setOnClickListener(this);
        cake_6.setOnClickListener(this);
        cake_7.setOnClickListener(this);
        cake_8.setOnClickListener(this);
        cake_9.setOnClickListener(this);
        dog_1.setOnClickListener(this);
        dog_2.setOnClickListener(this);
        dog_3.setOnClickListener(this);
        dog_4.setOnClickListener(this);
        dog_5.setOnClickListener(this);
        dog_6.setOnClickListener(this);
        dog_7.setOnClickListener(this);
        dog_8.setOnClickListener(this);
        dog_9.setOnClickListener(this);
        music_1.setOnClickListener(this);
        music_2.setOnClickListener(this);
        music_3.setOnClickListener(this);
        music_4.setOnClickListener(this);
        music_5.setOnClickListener(this);
        music_6.setOnClickListener(this);
        music_7.setOnClickListener(this);
        music_8.setOnClickListener(this);
        music_9.setOnClickListener(this);
    }

    /**
     * Fetches the GIF catalogue, replaces the local table with it, then builds the grid from that
     * table. An error, or a response whose code isn't "0", leaves the old table untouched and the
     * grid unbound.
     */
    private void initGif() {
        // The DAO is obtained before subscribing, so the callbacks and the later lookups never see
        // it unset.
        eGifControllerDao = DaoManager.getInstance(context).getSession().getEGifControllerDao();
        showProgressView();
        // subscribeOn(io) keeps the network call off the main thread. observeOn(mainThread) is
        // required because every callback touches views or shows UI.
        RestManager.getIEmojiHandler().loadEmoji("getGIF", SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EmojiInfoBody>() {
                    @Override
                    public void onCompleted() {
                        // The overlay is hidden in all three callbacks, so it comes down whether
                        // the stream ends with a value, with completion or with an error. Repeated
                        // hides only set GONE again.
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures here are silent, unlike in loadVip, which shows a toast; the
                        // overlay just disappears and the grid stays empty.
                        hideProgressView();
                    }

                    @Override
                    public void onNext(EmojiInfoBody emojiInfoBody) {
                        hideProgressView();
                        // Only code "0" replaces the table and builds the grid. Any other code
                        // skips both, so the views stay unbound and their fields stay null.
                        if ("0".equals(emojiInfoBody.getCode())) {
                            // Declared final so that the transaction's anonymous Runnable can
                            // capture it.
                            final List<EGifController> data = emojiInfoBody.getData();
                            // The delete and all inserts run inside one session transaction, so
                            // they are applied together instead of one statement at a time.
                            DaoManager.getInstance(context).getSession().runInTx(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing first makes the table hold only the rows of this
                                    // response, so a name dropped by the server can no longer be
                                    // found by loadGif or findGifUrl.
                                    eGifControllerDao.deleteAll();
                                    for (EGifController item : data) {
                                        // Each server item is copied into a new EGifController
                                        // through inflateData before insert, rather than inserting
                                        // the response object itself.
                                        EGifController gifItem = new EGifController();
                                        gifItem.inflateData(item);
                                        eGifControllerDao.insert(gifItem);
                                    }
                                }
                            });
                            // The table is read back only so its row count can be logged.
                            List<EGifController> eGifControllers = eGifControllerDao.loadAll();
                            LogHelper.showLog("eGifControllers=====>" + eGifControllers.size());
                            // Order matters. Views must be bound before registClick attaches
                            // listeners and before initData hands them to Glide as targets.
                            initViews();
                            registClick();
                            initData();
                        }
                    }
                });
    }

    /**
     * Starts one Glide GIF load per grid view. Each view's id goes through searchGif to get its
     * name, and that name goes through loadGif to get a URL. Because searchGif is called for every
     * view, type is overwritten once per view here.
     */
    private void initData() {
        // Glide's into() only queues each load and returns, so the hide at the end runs once all
        // loads are queued, not when the images have arrived.
        showProgressView();
        // Example: for gif_spring, searchGif returns fengexian_chun and sets type to 2. loadGif
        // then takes the first row whose Chinese_name is fengexian_chun and whose Gif_type is 2,
        // and yields BASE_URL followed by that row's English_url. DiskCacheStrategy.SOURCE keeps
        // the downloaded source data on disk for reuse.
        Glide.with(context).load(loadGif(searchGif(R.id.gif_spring))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_spring);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_summer))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_summer);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_autumn))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_autumn);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_winter))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_winter);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_gear))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_gear);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_cake))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_cake);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_club))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_club);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_golf))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_golf);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_dog))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_dog);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_music))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_music);

        // Season flower views. Their lookups use the title_ names, so each one depends on rows
        // stored under those names.
        Glide.with(context).load(loadGif(searchGif(R.id.flower_spring))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_spring);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_summer))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_summer);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_autumn))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_autumn);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_winter))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_winter);
        // Gear cells one to nine, each loaded by a name equal to its id name.
        Glide.with(context).load(loadGif(searchGif(R.id.gear_1))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_1);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_2))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_2);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_3))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_3);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_4))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_4);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_5))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_5);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_6))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_6);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_7))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_7);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_8))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_8);
        Glide.with(context).load(loadGif(searchGif(R.id.gear_9))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gear_9);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_1))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_1);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_2))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_2);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_3))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_3);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_4))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_4);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_5))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_5);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_6))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_6);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_7))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_7);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_8))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_8);
        Glide.with(context).load(loadGif(searchGif(R.id.cake_9))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                cake_9);
        // Club, golf, dog and music cells follow the same pattern. A name with no matching row
        // makes loadGif return null instead of a URL.
        Glide.with(context).load(loadGif(searchGif(R.id.club_1))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_1);
        Glide.with(context).load(loadGif(searchGif(R.id.club_2))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_2);
        Glide.with(context).load(loadGif(searchGif(R.id.club_3))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_3);
        Glide.with(context).load(loadGif(searchGif(R.id.club_4))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_4);
        Glide.with(context).load(loadGif(searchGif(R.id.club_5))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_5);
        Glide.with(context).load(loadGif(searchGif(R.id.club_6))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_6);
        Glide.with(context).load(loadGif(searchGif(R.id.club_7))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_7);
        Glide.with(context).load(loadGif(searchGif(R.id.club_8))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_8);
        Glide.with(context).load(loadGif(searchGif(R.id.club_9))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                club_9);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_1))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_1);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_2))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_2);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_3))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_3);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_4))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_4);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_5))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_5);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_6))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_6);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_7))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_7);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_8))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_8);
        Glide.with(context).load(loadGif(searchGif(R.id.golf_9))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                golf_9);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_1))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_1);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_2))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_2);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_3))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_3);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_4))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_4);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_5))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_5);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_6))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_6);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_7))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_7);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_8))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_8);
        Glide.with(context).load(loadGif(searchGif(R.id.dog_9))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                dog_9);
        Glide.with(context).load(loadGif(searchGif(R.id.music_1))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_1);
        Glide.with(context).load(loadGif(searchGif(R.id.music_2))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_2);
        Glide.with(context).load(loadGif(searchGif(R.id.music_3))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_3);
        Glide.with(context).load(loadGif(searchGif(R.id.music_4))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_4);
        Glide.with(context).load(loadGif(searchGif(R.id.music_5))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_5);
        Glide.with(context).load(loadGif(searchGif(R.id.music_6))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_6);
        Glide.with(context).load(loadGif(searchGif(R.id.music_7))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_7);
        Glide.with(context).load(loadGif(searchGif(R.id.music_8))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_8);
        Glide.with(context).load(loadGif(searchGif(R.id.music_9))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                music_9);

        // Second gif_ row. Each call also sets type to 2 as a side effect of searchGif.
        Glide.with(context).load(loadGif(searchGif(R.id.gif_boat))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_boat);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_carriage))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(gif_carriage);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_cat))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_cat);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_city))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_city);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_crab))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_crab);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_dinosaur))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(gif_dinosaur);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_doughnuts))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(gif_doughnuts);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_foot))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_foot);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_football))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(gif_football);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_frog))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_frog);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_pen))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_pen);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_run))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_run);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_sakura))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_sakura);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_snooker))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(gif_snooker);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_snow))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_snow);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_sound))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_sound);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_surf))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_surf);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_sushi))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_sushi);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_suv))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_suv);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_train))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                gif_train);
        Glide.with(context).load(loadGif(searchGif(R.id.gif_tug_of_war))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(gif_tug_of_war);

        // Themed flower views, loaded last. The final call leaves type at 1.
        Glide.with(context).load(loadGif(searchGif(R.id.flower_boat))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_boat);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_carriage))).asGif().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(flower_carriage);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_cat))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                flower_cat);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_city))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                flower_city);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_crab))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_crab);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_dinosaur))).asGif().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(flower_dinosaur);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_doughnuts))).asGif().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(flower_doughnuts);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_foot))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_foot);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_football))).asGif().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(flower_football);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_frog))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_frog);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_pen))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_pen);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_run))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_run);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_sakura))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(flower_sakura);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_snooker))).asGif().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(flower_snooker);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_snow))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_snow);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_sound))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_sound);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_surf))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_surf);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_sushi))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_sushi);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_suv))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_suv);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_train))).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(flower_train);
        Glide.with(context).load(loadGif(searchGif(R.id.flower_tug_of_war))).asGif().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(flower_tug_of_war);
        // Runs immediately after the loads are queued, without waiting for any image.
        hideProgressView();
    }

    @Override
    public void onClick(View v) {
        // back_view is the only id with its own case; every other id reaching this listener comes
        // from registClick's grid views.
        switch (v.getId()) {
            case R.id.back_view:
                // onBackPressed closes the screen without calling setResult, so the caller
                // receives no chosen GIF.
                onBackPressed();
                break;
            default:
                // vip reflects the latest successful loadVip response, and is false if none has
                // arrived yet.
                if (vip) {
                    // searchGif must run before findGifUrl, because it sets type for the tapped
                    // view and findGifUrl copies type into the result. Example: tapping gif_cat
                    // sets type 2 and looks up gif_cat; tapping cake_4 sets type 1 and looks up
                    // cake_4.
                    String gif_name = searchGif(v.getId());
                    findGifUrl(gif_name);
                } else {
                    // Non-VIP path. The positive button starts VipInfoActivity without finishing
                    // this one, and the negative button has a null listener, so it only dismisses
                    // the dialog.
                    new AlertDialog.Builder(context).setTitle("球友")
                            .setMessage("只有VIP用户才能使用此功能,是否开通VIP？")
                            .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the activity context, so no new-task flag is needed.
                                    // Returning from VipInfoActivity triggers onResume, which
                                    // refreshes vip.
                                    Intent i = new Intent(context, VipInfoActivity.class);
                                    context.startActivity(i);
                                }
                            }).setNegativeButton("取消", null).show();
                }
                break;
        }
    }

    /**
     * Maps a view id to its gif name and sets {@code type} (2 for divider/animated gifs, 1 for the others).
     */
    private String searchGif(int id) {
        // s starts null. For an id that matches no branch, null is returned and type keeps
        // whatever value it had before.
        String s = null;
        // Each id matches at most one branch, and the matching branch both sets type and picks the
        // name that loadGif and findGifUrl search for.
        if (id == R.id.gif_spring) {
            type = 2;
            s = "fengexian_chun";
        } else if (id == R.id.gif_summer) {
            type = 2;
            s = "fengexian_xia";
        } else if (id == R.id.gif_autumn) {
            type = 2;
            s = "fengexian_qiu";
        } else if (id == R.id.gif_winter) {
            type = 2;
            s = "fengexian_dong";
        } else if (id == R.id.gif_gear) {
            type = 2;
            s = "fengexian_gear";
        } else if (id == R.id.gif_cake) {
            type = 2;
            s = "fengexian_cake";
        } else if (id == R.id.gif_club) {
            type = 2;
            s = "fengexian_club";
        } else if (id == R.id.gif_golf) {
            type = 2;
            s = "fengexian_golf";
        } else if (id == R.id.gif_dog) {
            type = 2;
            s = "fengexian_dog";
        } else if (id == R.id.gif_music) {
            type = 2;
            s = "fengexian_music";
        } else if (id == R.id.flower_spring) {
            type = 1;
            s = "title_spring";
        } else if (id == R.id.flower_summer) {
            type = 1;
            s = "title_summer";
        } else if (id == R.id.flower_autumn) {
            type = 1;
            s = "title_autumn";
        } else if (id == R.id.flower_winter) {
            type = 1;
            s = "title_winter";
        } else if (id == R.id.club_1) {
            type = 1;
            s = "club_1";
        } else if (id == R.id.club_2) {
            type = 1;
            s = "club_2";
        } else if (id == R.id.club_3) {
            type = 1;
            s = "club_3";
        } else if (id == R.id.club_4) {
            type = 1;
            s = "club_4";
        } else if (id == R.id.club_5) {
            type = 1;
            s = "club_5";
        } else if (id == R.id.club_6) {
            type = 1;
            s = "club_6";
        } else if (id == R.id.club_7) {
            type = 1;
            s = "club_7";
        } else if (id == R.id.club_8) {
            type = 1;
            s = "club_8";
        } else if (id == R.id.club_9) {
            type = 1;
            s = "club_9";
        } else if (id == R.id.golf_1) {
            type = 1;
            s = "golf_1";
        } else if (id == R.id.golf_2) {
            type = 1;
            s = "golf_2";
        } else if (id == R.id.golf_3) {
            type = 1;
            s = "golf_3";
        } else if (id == R.id.golf_4) {
            type = 1;
            s = "golf_4";
        } else if (id == R.id.golf_5) {
            type = 1;
            s = "golf_5";
        } else if (id == R.id.golf_6) {
            type = 1;
            s = "golf_6";
        } else if (id == R.id.golf_7) {
            type = 1;
            s = "golf_7";
        } else if (id == R.id.golf_8) {
            type = 1;
            s = "golf_8";
        } else if (id == R.id.golf_9) {
            type = 1;
            s = "golf_9";
        } else if (id == R.id.gear_1) {
            type = 1;
            s = "gear_1";
        } else if (id == R.id.gear_2) {
            type = 1;
            s = "gear_2";
        } else if (id == R.id.gear_3) {
            type = 1;
            s = "gear_3";
        } else if (id == R.id.gear_4) {
            type = 1;
            s = "gear_4";
        } else if (id == R.id.gear_5) {
            type = 1;
            s = "gear_5";
        } else if (id == R.id.gear_6) {
            type = 1;
            s = "gear_6";
        } else if (id == R.id.gear_7) {
            type = 1;
            s = "gear_7";
        } else if (id == R.id.gear_8) {
            type = 1;
            s = "gear_8";
        } else if (id == R.id.gear_9) {
            type = 1;
            s = "gear_9";
        } else if (id == R.id.cake_1) {
            type = 1;
            s = "cake_1";
        } else if (id == R.id.cake_2) {
            type = 1;
            s = "cake_2";
        } else if (id == R.id.cake_3) {
            type = 1;
            s = "cake_3";
        } else if (id == R.id.cake_4) {
            type = 1;
            s = "cake_4";
        } else if (id == R.id.cake_5) {
            type = 1;
            s = "cake_5";
        } else if (id == R.id.cake_6) {
            type = 1;
            s = "cake_6";
        } else if (id == R.id.cake_7) {
            type = 1;
            s = "cake_7";
        } else if (id == R.id.cake_8) {
            type = 1;
            s = "cake_8";
        } else if (id == R.id.cake_9) {
            type = 1;
            s = "cake_9";
        } else if (id == R.id.dog_1) {
            type = 1;
            s = "dog_1";
        } else if (id == R.id.dog_2) {
            type = 1;
            s = "dog_2";
        } else if (id == R.id.dog_3) {
            type = 1;
            s = "dog_3";
        } else if (id == R.id.dog_4) {
            type = 1;
            s = "dog_4";
        } else if (id == R.id.dog_5) {
            type = 1;
            s = "dog_5";
        } else if (id == R.id.dog_6) {
            type = 1;
            s = "dog_6";
        } else if (id == R.id.dog_7) {
            type = 1;
            s = "dog_7";
        } else if (id == R.id.dog_8) {
            type = 1;
            s = "dog_8";
        } else if (id == R.id.dog_9) {
            type = 1;
            s = "dog_9";
        } else if (id == R.id.music_1) {
            type = 1;
            s = "music_1";
        } else if (id == R.id.music_2) {
            type = 1;
            s = "music_2";
        } else if (id == R.id.music_3) {
            type = 1;
            s = "music_3";
        } else if (id == R.id.music_4) {
            type = 1;
            s = "music_4";
        } else if (id == R.id.music_5) {
            type = 1;
            s = "music_5";
        } else if (id == R.id.music_6) {
            type = 1;
            s = "music_6";
        } else if (id == R.id.music_7) {
            type = 1;
            s = "music_7";
        } else if (id == R.id.music_8) {
            type = 1;
            s = "music_8";
        } else if (id == R.id.music_9) {
            type = 1;
            s = "music_9";
        } else if (id == R.id.gif_boat) {
            type = 2;
            s = "gif_boat";
        } else if (id == R.id.gif_carriage) {
            type = 2;
            s = "gif_carriage";
        } else if (id == R.id.gif_cat) {
            type = 2;
            s = "gif_cat";
        } else if (id == R.id.gif_crab) {
            type = 2;
            s = "gif_crab";
        } else if (id == R.id.gif_city) {
            type = 2;
            s = "gif_city";
        } else if (id == R.id.gif_dinosaur) {
            type = 2;
            s = "gif_dinosaur";
        } else if (id == R.id.gif_doughnuts) {
            type = 2;
            s = "gif_doughnuts";
        } else if (id == R.id.gif_foot) {
            type = 2;
            s = "gif_foot";
        } else if (id == R.id.gif_football) {
            type = 2;
            s = "gif_football";
        } else if (id == R.id.gif_frog) {
            type = 2;
            s = "gif_frog";
        } else if (id == R.id.gif_pen) {
            type = 2;
            s = "gif_pen";
        } else if (id == R.id.gif_run) {
            type = 2;
            s = "gif_run";
        } else if (id == R.id.gif_sakura) {
            type = 2;
            s = "gif_sakura";
        } else if (id == R.id.gif_snooker) {
            type = 2;
            s = "gif_snooker";
        } else if (id == R.id.gif_snow) {
            type = 2;
            s = "gif_snow";
        } else if (id == R.id.gif_sound) {
            type = 2;
            s = "gif_sound";
        } else if (id == R.id.gif_surf) {
            type = 2;
            s = "gif_surf";
        } else if (id == R.id.gif_sushi) {
            type = 2;
            s = "gif_sushi";
        } else if (id == R.id.gif_suv) {
            type = 2;
            s = "gif_suv";
        } else if (id == R.id.gif_train) {
            type = 2;
            s = "gif_train";
        } else if (id == R.id.gif_tug_of_war) {
            type = 2;
            s = "gif_tug_of_war";
        } else if (id == R.id.flower_boat) {
            type = 1;
            s = "flower_boat";
        } else if (id == R.id.flower_carriage) {
            type = 1;
            s = "flower_carriage";
        } else if (id == R.id.flower_cat) {
            type = 1;
            s = "flower_cat";
        } else if (id == R.id.flower_crab) {
            type = 1;
            s = "flower_crab";
        } else if (id == R.id.flower_city) {
            type = 1;
            s = "flower_city";
        } else if (id == R.id.flower_dinosaur) {
            type = 1;
            s = "flower_dinosaur";
        } else if (id == R.id.flower_doughnuts) {
            type = 1;
            s = "flower_doughnuts";
        } else if (id == R.id.flower_foot) {
            type = 1;
            s = "flower_foot";
        } else if (id == R.id.flower_football) {
            type = 1;
            s = "flower_football";
        } else if (id == R.id.flower_frog) {
            type = 1;
            s = "flower_frog";
        } else if (id == R.id.flower_pen) {
            type = 1;
            s = "flower_pen";
        } else if (id == R.id.flower_run) {
            type = 1;
            s = "flower_run";
        } else if (id == R.id.flower_sakura) {
            type = 1;
            s = "flower_sakura";
        } else if (id == R.id.flower_snooker) {
            type = 1;
            s = "flower_snooker";
        } else if (id == R.id.flower_snow) {
            type = 1;
            s = "flower_snow";
        } else if (id == R.id.flower_sound) {
            type = 1;
            s = "flower_sound";
        } else if (id == R.id.flower_surf) {
            type = 1;
            s = "flower_surf";
        } else if (id == R.id.flower_sushi) {
            type = 1;
            s = "flower_sushi";
        } else if (id == R.id.flower_suv) {
            type = 1;
            s = "flower_suv";
        } else if (id == R.id.flower_train) {
            type = 1;
            s = "flower_train";
        } else if (id == R.id.flower_tug_of_war) {
            type = 1;
            s = "flower_tug_of_war";
        }
        // Callers get either the mapped name or null, with type already updated for the mapped
        // case.
        return s;
    }

    /**
     * Returns the display URL for a name: BASE_URL followed by English_url of the first row with
     * that Chinese_name and Gif_type 2, or null if no row matches. Example: if "dog_2" has a row
     * whose English_url is u, the result is BASE_URL + u.
     */
    private String loadGif(String name) {
        resultList.clear();
        // The query always filters on Gif_type 2, whatever the type field holds, so type never
        // changes which row is found. limit(1) keeps only the first match when a name appears more
        // than once.
        resultList.addAll(eGifControllerDao.queryBuilder().
                where(EGifControllerDao.Properties.Chinese_name.eq(name),
                        EGifControllerDao.Properties.Gif_type.eq(2))
                .limit(1).build().list());
        // Concatenation happens only when a row exists, so the null case never becomes the string
        // "null" appended to BASE_URL.
        return resultList.size() > 0 ? (RestManager.BASE_URL + resultList.get(0).getEnglish_url()) : null;
    }

    /**
     * Runs the same lookup as loadGif. On a match it returns the stored English_url without
     * BASE_URL, so the receiver gets a relative path and must add any prefix itself.
     */
    private void findGifUrl(String name) {
        resultList.clear();
        resultList.addAll(eGifControllerDao.queryBuilder().
                where(EGifControllerDao.Properties.Chinese_name.eq(name),
                        EGifControllerDao.Properties.Gif_type.eq(2))
                .limit(1).build().list());
        if (resultList.size() > 0) {
            Intent i = new Intent();
            // The extra key "url" and the key "type" below are what the starting activity reads
            // from the result.
            i.putExtra("url", resultList.get(0).getEnglish_url());
            // type goes out as a String, "1" or "2", made by concatenating it with an empty string
            // rather than as an int extra.
            i.putExtra("type", "" + type);
            // setResult must come before finish so that the result reaches the activity that
            // started this one for a result.
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            // With no matching row, which happens when the name was absent from the last
            // downloaded list, the activity stays open and only a short toast is shown.
            Toast.makeText(context, "该动图已过期", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server for the current user's VIP information and sets vip from the first data
     * entry. It runs from onCreate and again from every onResume, so the flag is refreshed each
     * time the screen returns to the foreground.
     */
    private void loadVip() {
        showProgressView();
        // The current uid from SocketChatService fills both user parameters, and the token comes
        // from the same service.
        RestManager.getOnlineHandler().getUserVipInfo("getVIPPage", SocketChatService.getUid(),
                SocketChatService.getUid(), 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VipInfoBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        // Unlike initGif, a failure here shows a network-error toast. vip keeps
                        // its previous value, so a user already known to be VIP stays VIP.
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(VipInfoBody vipInfoBody) {
                        hideProgressView();
                        // Only code "0" updates vip; other codes leave it unchanged.
                        if ("0".equals(vipInfoBody.getCode())) {
                            // Reads only the first entry of the data list and ignores any further
                            // entries.
                            VipInfoBody.DataEntity dataEntity = vipInfoBody.getData().get(0);
                            String isVIP = dataEntity.getIsVIP();
                            // Any isVIP other than "1", including null, sets vip to false, so a
                            // refresh can also revoke access within the same session.
                            vip = "1".equals(isVIP);
                        } else {
                            // A non-"0" code shows a toast asking the user to get in touch, and
                            // vip is left as it was.
                            Toast.makeText(context, "出现了异常，请联系我们。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A plain visibility toggle with no counter. Overlapping requests can therefore show it again
     * after an earlier hide, or hide it while a request is still running.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Setting GONE rather than INVISIBLE also removes the overlay from layout.
     */
    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this also runs right after onCreate, the VIP request is sent twice on first
        // launch. On each later return, for example from VipInfoActivity, vip picks up any change
        // made there.
        loadVip();
    }
}
