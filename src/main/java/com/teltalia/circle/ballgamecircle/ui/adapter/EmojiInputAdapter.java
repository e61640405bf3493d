/*
 * Pages an emoji set across a ViewPager, each page an EmojiInputChooseFragment holding one
 * fixed-size slice of the list. The set is loaded synchronously, both in the constructor and in
 * each load method, by blocking on the first list EmojiClient emits. After calling a load method,
 * callers call notifyDataSetChanged, which makes getItemPosition discard the existing pages so
 * getItem rebuilds them from the new list. setPrimaryItem records the visible page for
 * getCurrentFragment.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.model.dao.EEmoji;
import com.teltalia.circle.ballgamecircle.ui.chat.EmojiInputChooseFragment;
import com.teltalia.circle.ballgamecircle.util.EmojiClient;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.List;

public class EmojiInputAdapter extends FragmentStatePagerAdapter {
    Context        context;
    List<EEmoji>   eEmojis;
    EmojiInputChooseFragment mCurrentFragment;

    public EmojiInputAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;

        // Blocks the calling thread until EmojiClient emits its first list.
        eEmojis = EmojiClient.loadEmojis(context).toBlocking().first();
    }

    public EmojiInputChooseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        EmojiInputChooseFragment ee = new EmojiInputChooseFragment();
        // Page size follows the group of the first emoji: 23 for group 1, 12 for groups 3 and 4,
        // 10 for group 2 and 8 otherwise. Page p holds items from p times the size up to the next
        // page or the list end, so 50 group-1 emojis give page 2 items 46 to 49.
        if(eEmojis.get(0).getEmoji_group()==1){
            LogHelper.showLog("eEmojis.size()=============>"+eEmojis.size());
            ee.assignEmojis(eEmojis.subList(position * 23, Math.min((position + 1) * 23, eEmojis.size())));
        }else if(eEmojis.get(0).getEmoji_group()==4||eEmojis.get(0).getEmoji_group()==3){
            LogHelper.showLog("eEmojis.size()=============>"+eEmojis.size());
            ee.assignEmojis(eEmojis.subList(position * 12, Math.min((position + 1) * 12, eEmojis.size())));
        }else if(eEmojis.get(0).getEmoji_group()==2){
            LogHelper.showLog("eEmojis.size()=============>"+eEmojis.size());
            ee.assignEmojis(eEmojis.subList(position * 10, Math.min((position + 1) * 10, eEmojis.size())));
        }else {
            LogHelper.showLog("eEmojis.size()=============>" + eEmojis.size());
            ee.assignEmojis(eEmojis.subList(position * 8, Math.min((position + 1) * 8, eEmojis.size())));
        }
        return ee;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the visible page; getCurrentFragment returns null until the pager first sets
        // one.
        mCurrentFragment = (EmojiInputChooseFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Rounds up, using the same page sizes as getItem. For 50 group-1 emojis, 50/23 is 2 with
        // remainder 4, so there are three pages; an exact multiple adds no partial page.
        if(eEmojis.get(0).getEmoji_group()==1) {
            return eEmojis.size() % 23 <= 0 ? eEmojis.size() / 23 : eEmojis.size() / 23 + 1;
        }else if(eEmojis.get(0).getEmoji_group()==4||eEmojis.get(0).getEmoji_group()==3){
            return eEmojis.size() % 12 <= 0 ? eEmojis.size() / 12 : eEmojis.size() / 12 + 1;
        }else if(eEmojis.get(0).getEmoji_group()==2){
            return eEmojis.size() % 10 <= 0 ? eEmojis.size() / 10 : eEmojis.size() / 10 + 1;
        }else{
            return eEmojis.size() % 8 <= 0 ? eEmojis.size() / 8 : eEmojis.size() / 8 + 1;
        }
    }

    public void loadGirlsEmojis() {
        // Empties the old list before replacing the field; the pager shows the new set only after
        // notifyDataSetChanged.
        eEmojis.clear();
        eEmojis = EmojiClient.loadGirlsEmojis(context, false).toBlocking().first();
    }

    public void loadClassicEmojis(){
        eEmojis.clear();
        eEmojis = EmojiClient.loadEmojis(context, false).toBlocking().first();
    }

    public void loadGifEmojis(){
        eEmojis.clear();
            eEmojis = EmojiClient.loadGifEmojis(context, false).toBlocking().first();
    }
    public void loadBaoziGifEmojis(){
        eEmojis.clear();
        eEmojis = EmojiClient.loadBaoziGifEmojis(context, false).toBlocking().first();
    }
    public void loadLoLiTaGifEmojis(){
        eEmojis.clear();
        eEmojis = EmojiClient.loadLoLiTaGifEmojis(context, false).toBlocking().first();
    }public void loadKuMaGifEmojis(){
        eEmojis.clear();
        eEmojis = EmojiClient.loadKuMaGifEmojis(context, false).toBlocking().first();
    }public void loadEvilGifEmojis(){
        eEmojis.clear();
        eEmojis = EmojiClient.loadEvilGifEmojis(context, false).toBlocking().first();
    }
    @Override
    public void notifyDataSetChanged() {
        // Stores the new page count before the pager re-queries positions, giving getItemPosition
        // its budget of pages to discard.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    // force every page to be recreated after a data change
    @Override
    public int getItemPosition(Object object)   {
        // Each call spends one unit and answers POSITION_NONE, so the pager removes that page and
        // asks getItem for it again. Once the budget is spent, the inherited answer keeps pages as
        // they are.
        if (mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
    /**
     * Starts at zero, so no page is discarded until notifyDataSetChanged sets it.
     */
    private int mChildCount = 0;
}
