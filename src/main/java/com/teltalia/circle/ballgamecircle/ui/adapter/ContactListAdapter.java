/*
 * Feeds a ListView of contacts grouped under letter headers, with a '#'-to-Z fast-scroll index and
 * three tap behaviours chosen by setMode. getView inflates or recycles a row and binds its
 * checkbox to the row's EContact through the checkbox tag. It then builds the display name by
 * matching the contact's phone against the phone-book entries, loads the portrait with Glide, and
 * shows a header only where the section changes. Selection state lives on the EContact objects
 * themselves and is cleared once in the constructor, so callers read selections back from the list
 * they passed in.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
    Context context;
    List<EContact>          data;
    List<PhoneContactDetail> phoneContactDetails;

    /**
     * Index labels for fast scroll: offset 0 is '#', used for contacts whose section is a digit,
     * and offsets 1 to 26 are A to Z, so a section index is also an offset into this string.
     */
    final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final int MODE_CHECK_DEFAULT      = 0;
    public static final int MODE_SINGLE_SELECTION   = 1;
    public static final int MODE_MULTI_SELECTION    = 2;

    /**
     * The row click listener reads this when a tap happens, so a change applies to the next tap
     * without rebinding rows.
     */
    int mode = MODE_CHECK_DEFAULT;

    OnContactActionListener singleSelectionListener;

    public ContactListAdapter(Context context, List<EContact> data, List<PhoneContactDetail> phoneContactDetails) {
        this.context = context;
        this.data    = data;
        this.phoneContactDetails = phoneContactDetails;
        // Clears any selection left on the shared EContact objects, so every checkbox starts
        // unticked for this adapter.
        setfalse();
    }

    private void setfalse() {
        for (EContact eContact : data) {
            eContact.setIsSelected(false);
        }
    }

    public void setSingleSelectionListener(OnContactActionListener singleSelectionListener) {
        this.singleSelectionListener = singleSelectionListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_with_section_item_layout, parent, false);
            final ViewHolder newHolder = new ViewHolder(convertView);

            // The listener is attached once per inflated row and finds its contact through the
            // checkbox tag, so it still updates the right contact after the row is recycled for
            // another position.
            newHolder.checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    EContact element = (EContact) newHolder.checkView.getTag();
                    element.setIsSelected(compoundButton.isChecked());
                }
            });

            convertView.setTag(newHolder);
            newHolder.checkView.setTag(data.get(position));
        }else{
            ((ViewHolder) convertView.getTag()).checkView.setTag(data.get(position));
        }

        final ViewHolder holder = ((ViewHolder) convertView.getTag());
        // The tag must already point at this row's contact, because setChecked fires the listener
        // above; with the old tag, the new state would be written to the contact that last used
        // this row.
        holder.checkView.setChecked(data.get(position).isSelected());

        final EContact contact = data.get(position);

        // With no phone-book entries the plain nickname is shown. Otherwise the entries are
        // scanned, and the first one whose hashed number equals the contact's phone adds its name
        // in brackets: nickname Tom and entry Dad give Tom(Dad). Each miss writes the plain
        // nickname, so a row with no match ends with just the nickname.
        if(phoneContactDetails.size() == 0) {
            holder.nameView.setText(contact.getNickname());
        }else{
            for(PhoneContactDetail contactItem : phoneContactDetails){
                if(TextUtils.isEmpty(contact.getPhone())) {
                    holder.nameView.setText(contact.getNickname());
                    continue;
                }else{
                    if(TextUtils.isEmpty(contactItem.getPhoneNum())) {
                        holder.nameView.setText(contact.getNickname());
                        continue;
                    }
                    else {
                        // contact phones are stored as MD5 hashes
                        if(HelperUtility.codeWithMD5(contactItem.getPhoneNum()).equals(contact.getPhone())){
                            holder.nameView.setText(contact.getNickname() + "(" + contactItem.getName() + ")");
                            break;
                        }else {
                            holder.nameView.setText(contact.getNickname());
                        }
                    }
                }

            }
        }

        // Portrait paths are joined to RestManager.BASE_URL. An empty path loads the bundled
        // default image, so a recycled row is always given a new picture.
        if(!TextUtils.isEmpty(contact.getPortrait())) {
            Glide.with(context).load(RestManager.BASE_URL + contact.getPortrait()).into(holder.portraitView);
        }else {
            Glide.with(context).load(R.drawable.default_portrait).into(holder.portraitView);
        }
        // A header shows on the first row and wherever the section differs, ignoring case, from
        // the row above. Each letter therefore appears once only if the list is sorted by section.
        boolean isSectionVisible;
        if (position <= 0) {
            isSectionVisible = true;
        } else {
            if (!contact.getSection().equalsIgnoreCase(data.get(position - 1).getSection())) {
                isSectionVisible = true;
            } else {
                isSectionVisible = false;
            }
        }

        if (isSectionVisible) {
            holder.firstCharacterView.setVisibility(View.VISIBLE);
            holder.firstCharacterView.setText(contact.getSection());
        } else {
            holder.firstCharacterView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so it captures this position and contact.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (mode) {
                    case MODE_CHECK_DEFAULT:
                        Intent i = new Intent(context, UserDetailInfoActivity.class);
                        i.putExtra("uid", contact.getUid());
                        context.startActivity(i);
                        break;
                    case MODE_SINGLE_SELECTION:
                        if(null != singleSelectionListener) {
                            singleSelectionListener.OnContactSelected(data.get(position));
                        }
                        break;
                    case MODE_MULTI_SELECTION:
                        // Both the model and the checkbox are flipped; the checkbox change also
                        // fires its listener, which writes the same value again.
                        contact.setIsSelected(!contact.isSelected());
                        holder.checkView.setChecked(!holder.checkView.isChecked());
                        break;
                    default:
                        break;
                }
            }
        });

        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Builds 27 one-character labels, '#' then A through Z, at the offsets
        // getPositionForSection expects.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int i) {
        // Starts at the requested letter and steps back one letter at a time until some row
        // matches, then returns that row's index. For example, D with no D contacts but some C
        // contacts returns the first C row. Offset 0 matches rows whose section is a digit 0 to 9,
        // and 0 is returned when nothing at or before i matches.
        for (int section = i; section >= 0; section--) {
            for (int j = 0; j < getCount(); j++) {
                if (section == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (data.get(j).getSection().equalsIgnoreCase("" + k)) {
                            return j;
                        }
                    }
                } else {
                    if (data.get(j).getSection().equalsIgnoreCase(mSections.substring(section, section + 1))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Holds a row's child views, looked up once when the layout is inflated, so rebinding skips
     * repeated findViewById calls.
     */
    class ViewHolder {
        TextView  firstCharacterView;
        TextView  nameView;
        ImageView portraitView;
        CheckBox checkView;
        View contentView;

        ViewHolder(View view) {
            firstCharacterView = (TextView) view.findViewById(R.id.first_character_view);
            nameView           = (TextView) view.findViewById(R.id.user_name_view);
            portraitView       = (ImageView) view.findViewById(R.id.user_portrait_view);
            checkView          = (CheckBox) view.findViewById(R.id.select_view);
            contentView        = view.findViewById(R.id.item_content_view);
        }
    }

    /**
     * Receives the tapped contact in single-selection mode; with no listener set, taps in that
     * mode do nothing.
     */
    public interface OnContactActionListener {
        void OnContactSelected(EContact contact);
    }
}
