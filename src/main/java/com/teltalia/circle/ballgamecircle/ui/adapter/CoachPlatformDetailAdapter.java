/*
 * Backs a RecyclerView screen for one coach: a header row built from a single
 * CoachPlatformDetailBody.DataEntity and course rows built from a list of
 * CoachPlatformCourseBody.DataEntity. onCreateViewHolder picks HeaderHolder or CourseHolder from
 * the view type, and onBindViewHolder tells them apart with instanceof. Course rows read the list
 * at position - 1, which puts the header at position 0. Binding the header fills profile text,
 * ratings and up to four thumbnails per image strip, and wires taps that open other activities
 * with intent extras. Achievement paths are kept in a field by setOwnProfile, so the later tap on
 * that section can hand the full list to WaterfallImages before WaterFallActivity starts.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformDetailBody;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCourseDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformStudentCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.TargetDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.WaterFallActivity;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.WaterfallImages;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps no copy of its data: header fields are read from listItem and course rows from
 * coachSourceInfoList at bind time, so changes the owner makes to either object appear on the next
 * bind.
 */
public class CoachPlatformDetailAdapter extends RecyclerView.Adapter<CoachPlatformDetailAdapter.ItemHolder> {
    /**
     * Used to inflate layouts, as the Glide load context, and to start activities from every click
     * handler.
     */
    private Context context;
    /**
     * The single coach record behind the whole header row; every header field and header click
     * reads it.
     */
    private CoachPlatformDetailBody.DataEntity listItem;
    /**
     * Course rows; the row at adapter position p shows element p - 1.
     */
    private List<CoachPlatformCourseBody.DataEntity> coachSourceInfoList;
    /**
     * Achievement image paths split from getOwnResultImgs by setOwnProfile; the achievement tap
     * handler reads this field when the tap happens, so it reflects the most recent header bind.
     */
    private String[] ownProfileImages;

    /**
     * Stores the three references as given; the list is not copied, so adding courses to the
     * caller's list and notifying the adapter is enough to show them.
     */
    public CoachPlatformDetailAdapter(Context context, CoachPlatformDetailBody.DataEntity listItem, List<CoachPlatformCourseBody.DataEntity> coachSourceInfoList) {
        this.context = context;
        this.listItem = listItem;
        this.coachSourceInfoList = coachSourceInfoList;
    }



    /**
     * Only view types 1 and 3 create holders, a header and a course card respectively; any other
     * view type returns null.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.coach_platform_detail_header, parent, false));
                break;
            case 3:
                holder = new CourseHolder(LayoutInflater.from(context).inflate(R.layout.coach_platform_detail_course, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Rows are told apart by holder class rather than by position, so the position is used only to
     * index courses.
     */
    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            final HeaderHolder hh = (HeaderHolder) holder;
            // Time sort is the default: when neither menu is selected, time is marked selected
            // without calling the listener, and a recycled holder keeps whichever menu the user
            // picked.
            if (!hh.menu_time.isSelected() && !hh.menu_price.isSelected()) {
                hh.menu_time.setSelected(true);
            }
            // Image values from the record are joined onto RestManager.BASE_URL before Glide loads
            // them, the same prefixing every thumbnail in this adapter uses.
            Glide.with(context).load(RestManager.BASE_URL + listItem.getUser_img()).into(hh.riv_head_portrait);
            hh.riv_head_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, UserDetailInfoActivity.class);
                    // With CLEAR_TOP, if a UserDetailInfoActivity is already in the task, the
                    // activities above it are closed rather than a new copy being stacked on top.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("uid", listItem.getUser_id());
                    context.startActivity(i);
                }
            });
            setSubjectType(hh, listItem);
            // Text and tap target are set only when there is a note; with an empty note tv_profile
            // and rl_profile keep whatever the layout or an earlier bind gave them.
            if (!TextUtils.isEmpty(listItem.getCoachNote())) {
                hh.tv_profile.setText(listItem.getCoachNote());
                hh.rl_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, TargetDetailActivity.class);
                        // The whole record goes in as the profile extra, with coach_platform_need
                        // and back_btn_info passed alongside it as a flag and a back-button label.
                        i.putExtra("profile",listItem);
                        i.putExtra("coach_platform_need", true);
                        i.putExtra("back_btn_info", "课程信息");
                        context.startActivity(i);
                    }
                });
            }
            hh.tv_nick_name.setText(listItem.getUser_nickname());
            String start = "星导师        ";
            // Turns the student count into a tier label: the character before start rises from 一
            // to 十 as the count crosses 1, 3, 8, 18, 38, 80, 150, 300 and 600. For example, 5
            // students falls in 3 to 7 and gives 三 plus start, 0 or a negative count gives 一, and
            // 600 or more gives 十. A count that is not an integer string makes parseInt throw
            // NumberFormatException.
            int count = Integer.parseInt(listItem.getStudentCount());
            String sNewsCount;
            if (count <= 0) {
                sNewsCount = "一" + start;
            } else if (count >= 1 && count < 3) {
                sNewsCount = "二" + start;
            } else if (count >= 3 && count < 8) {
                sNewsCount = "三" + start;
            } else if (count >= 8 && count < 18) {
                sNewsCount = "四" + start;
            } else if (count >= 18 && count < 38) {
                sNewsCount = "五" + start;
            } else if (count >= 38 && count < 80) {
                sNewsCount = "六" + start;
            } else if (count >= 80 && count < 150) {
                sNewsCount = "七" + start;
            } else if (count >= 150 && count < 300) {
                sNewsCount = "八" + start;
            } else if (count >= 300 && count < 600) {
                sNewsCount = "九" + start;
            } else {
                sNewsCount = "十" + start;
            }
            hh.tv_teacher_count.setText(sNewsCount);
            // The raw count string is shown next to the tier label.
            hh.tv_student_count.setText(listItem.getStudentCount());
            // The price is parsed as a float and cast to int, which drops the fraction toward
            // zero, so 99.9 shows 99 and -2.5 shows -2.
            hh.tv_average_price.setText(((int) Float.parseFloat(listItem.getAveragePrice())) + "");
            // Age gets a 岁 suffix; with no age the view is GONE, so it takes no space in the row.
            if (!TextUtils.isEmpty(listItem.getUser_age())) {
                hh.tv_age.setText(listItem.getUser_age() + "岁");
                hh.tv_age.setVisibility(View.VISIBLE);
            } else {
                hh.tv_age.setVisibility(View.GONE);
            }
            // Only the exact value 男 picks the first icon; any other value, null included, gets
            // the second.
            if ("男".equals(listItem.getUser_sex())) {
                hh.iv_sex.setImageResource(R.drawable.yuezhanjingji_nan);
            } else {
                hh.iv_sex.setImageResource(R.drawable.yuezhanjingji_nv);
            }
            // Only the string 1 shows the badge; INVISIBLE rather than GONE keeps its space, so
            // neighbouring views do not shift.
            if ("1".equals(listItem.getIsAuth())) {
                hh.iv_authentication.setVisibility(View.VISIBLE);
            } else {
                hh.iv_authentication.setVisibility(View.INVISIBLE);
            }
            // Score strings are shown exactly as received, with no formatting.
            hh.tv_professional.setText(listItem.getMajorScore());
            hh.tv_communication.setText(listItem.getCommunicationScore());
            hh.tv_in_time.setText(listItem.getOnTimeScore());
            // Only a value with exactly one space is used, and only the part before the space is
            // shown; a value with no space or with several spaces leaves tv_date unchanged, which
            // on a recycled holder means the earlier text stays.
            if (!TextUtils.isEmpty(listItem.getCRTDATE())) {
                String[] date = listItem.getCRTDATE().split(" ");
                if (date.length == 2) {
                    hh.tv_date.setText(date[0]);
                }
            }
            //学员点评
            setStudentCommentImgs(hh);
            //自身成就
            setOwnProfile(hh);
            // Captured for the click handler below, which also reads the ownProfileImages field
            // that setOwnProfile has just refilled, so both lists come from the same record.
            final List<CoachPlatformDetailBody.DataEntity.OwnResultImgsEntity> ownResultImgs_list = listItem.getOwnResultImgs_list();
            // The tap target is wired only when there are achievement images; without them this
            // bind sets no listener on the section.
            if (!TextUtils.isEmpty(listItem.getOwnResultImgs())) {
                hh.rl_personal_achievement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both scratch lists are cleared before refilling, so repeated taps never
                        // accumulate entries. Every split path is passed, not only the four shown
                        // as thumbnails, and the paths go without the BASE_URL prefix the
                        // thumbnails use.
                        waterFallImgs.clear();
                        for (String item : ownProfileImages) {
                            waterFallImgs.add(item);
                        }
                        waterFallImgDetails.clear();
                        // Captions pair with images by index, so the entry at index i of
                        // ownResultImgs_list is taken as the caption for the i-th comma-separated
                        // path.
                        for (CoachPlatformDetailBody.DataEntity.OwnResultImgsEntity item : ownResultImgs_list) {
                            waterFallImgDetails.add(item.getText());
                        }
                        // The data reaches WaterFallActivity through these static setters rather
                        // than intent extras, so they must run before startActivity.
                        WaterfallImages.setImageUrls(waterFallImgs);
                        WaterfallImages.setImageDetails(waterFallImgDetails);
                        context.startActivity(new Intent(context, WaterFallActivity.class));
                    }
                });
            }
            //跳到学员评论列表
            hh.rl_student_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment list for this coach, keyed by the same user id the avatar
                    // tap sends as uid.
                    Intent i = new Intent(context, CoachPlatformStudentCommentActivity.class);
                    i.putExtra("user_id", listItem.getUser_id());
                    context.startActivity(i);
                }
            });
        } else if (holder instanceof CourseHolder) {
            // With an empty list nothing is bound, so a course holder keeps whatever an earlier
            // bind left in it.
            if (coachSourceInfoList.size() != 0) {
                // The header occupies position 0, so course k sits at position k + 1; position 1
                // reads element 0.
                final CoachPlatformCourseBody.DataEntity itemData = coachSourceInfoList.get(position - 1);
                CourseHolder ch = (CourseHolder) holder;
                Glide.with(context).load(RestManager.BASE_URL + itemData.getCsImg()).into(ch.iv_back_ground);
                ch.tv_subject_name.setText(itemData.getCsName());
                String courseTime = itemData.getCsServiceTime();
                String endDate = itemData.getEnd_Time();
                // Both values are split on a space into a date part and a time part; the text is
                // set only when each splits into exactly two parts, otherwise tv_service_time
                // keeps its earlier text.
                String[] startTime = courseTime.split(" ");
                String[] endTime = endDate.split(" ");
                if (!TextUtils.isEmpty(courseTime) && startTime.length == 2 && endTime.length == 2) {
                    // The weekday label is taken from the start time through DateUtils.
                    String week = DateUtils.DateToWeek(DateUtils.strToDate(courseTime));
                    // Same-day is judged from a single character, index 9 of each date part. When
                    // those characters match the range is start~end, otherwise the end time gets
                    // the (隔天) marker. Times are cut to their first five characters, so 09:30:00
                    // and 11:00:00 give 09:30~11:00. Date parts need at least ten characters and
                    // time parts five, or charAt and substring throw
                    // StringIndexOutOfBoundsException.
                    if (String.valueOf(startTime[0].charAt(9)).equals(String.valueOf(endTime[0].charAt(9)))) {
                        ch.tv_service_time.setText(startTime[0] + " " + week + " " + startTime[1].substring(0, 5) + "~" + endTime[1].substring(0, 5));
                    } else {
                        ch.tv_service_time.setText(startTime[0] + " " + week + " " + startTime[1].substring(0, 5) + "~(隔天)" + endTime[1].substring(0, 5));
                    }
                }
                ch.tv_study_count.setText(itemData.getPayCount());
                // Price gets a 元 suffix; the study count above is shown as received.
                ch.tv_price.setText(itemData.getCsNewPrice() + "元");
                ch.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, CoachPlatformCourseDetailActivity.class);
                        // Only the course id travels in the intent.
                        i.putExtra("coach_source_id", itemData.getCoachSourceId());
                        context.startActivity(i);
                    }
                });
            }
        }
    }

    private String clearZero(String item) {
        if (!TextUtils.isEmpty(item) && item.endsWith(".0")) {
            return item.replace(".0", "");
        } else {
            return item;
        }

    }

    /**
     * Maps the user's first-ball code to an icon: codes 10 to 19 pick balls[code - 10], so 14
     * picks balls[4], while 20 and any other number pick balls[10]. An empty code hides the icon
     * but keeps its space, and a non-numeric code makes parseInt throw NumberFormatException.
     */
    private void setSubjectType(HeaderHolder holder, CoachPlatformDetailBody.DataEntity listItem) {
        // This starting value is overwritten on every switch path, default included.
        int resId = balls[10];
        if (!TextUtils.isEmpty(listItem.getUser_FirstBall())) {
            switch (Integer.parseInt(listItem.getUser_FirstBall())) {
                case 10:
                    resId = balls[0];//高尔夫球
                    break;
                case 11:
                    resId = balls[1];//保龄球
                    break;
                case 12:
                    resId = balls[2];//网球
                    break;
                case 13:
                    resId = balls[3];//桌球
                    break;
                case 14:
                    resId = balls[4];//篮球
                    break;
                case 15:
                    resId = balls[5];//足球
                    break;
                case 16:
                    resId = balls[6];//羽毛球
                    break;
                case 17:
                    resId = balls[7];//乒乓球
                    break;
                case 18:
                    resId = balls[8];//橄榄球
                    break;
                case 19:
                    resId = balls[9];//棒球
                    break;
                case 20:
                    resId = balls[10];//其他
                    break;
                default:
                    resId = balls[10];//其他
            }
            holder.iv_ball_type.setVisibility(View.VISIBLE);
            holder.iv_ball_type.setImageResource(resId);
        } else {
            holder.iv_ball_type.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the list size on every call, so courses added to the shared list appear once the
     * adapter is notified.
     */
    @Override
    public int getItemCount() {
        return coachSourceInfoList.size();
    }

    /**
     * Splits the comma-separated comment avatars and fills up to four slots from the left. Slots
     * past the number of paths are INVISIBLE, and with more than four paths only the first four
     * are shown. For a,b,c, slots one to three load a, b and c and slot four is hidden. Every
     * branch sets all four visibilities, so a recycled header never keeps a stale set of visible
     * slots.
     */
    private void setStudentCommentImgs(HeaderHolder hh) {
        String[] split = listItem.getStudentCommentImgs().split(",");
        // String.split drops trailing empty pieces, so a value such as a,b, counts as two paths,
        // and one made only of commas gives length 0.
        switch (split.length) {
            case 0:
                hh.riv_student1.setVisibility(View.INVISIBLE);
                hh.riv_student2.setVisibility(View.INVISIBLE);
                hh.riv_student3.setVisibility(View.INVISIBLE);
                hh.riv_student4.setVisibility(View.INVISIBLE);
                break;
            case 1:
                hh.riv_student1.setVisibility(View.VISIBLE);
                hh.riv_student2.setVisibility(View.INVISIBLE);
                hh.riv_student3.setVisibility(View.INVISIBLE);
                hh.riv_student4.setVisibility(View.INVISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + split[0]).into(hh.riv_student1);
                break;
            case 2:
                hh.riv_student1.setVisibility(View.VISIBLE);
                hh.riv_student2.setVisibility(View.VISIBLE);
                hh.riv_student3.setVisibility(View.INVISIBLE);
                hh.riv_student4.setVisibility(View.INVISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + split[0]).into(hh.riv_student1);
                Glide.with(context).load(RestManager.BASE_URL + split[1]).into(hh.riv_student2);
                break;
            case 3:
                hh.riv_student1.setVisibility(View.VISIBLE);
                hh.riv_student2.setVisibility(View.VISIBLE);
                hh.riv_student3.setVisibility(View.VISIBLE);
                hh.riv_student4.setVisibility(View.INVISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + split[0]).into(hh.riv_student1);
                Glide.with(context).load(RestManager.BASE_URL + split[1]).into(hh.riv_student2);
                Glide.with(context).load(RestManager.BASE_URL + split[2]).into(hh.riv_student3);
                break;
            case 4:
                hh.riv_student1.setVisibility(View.VISIBLE);
                hh.riv_student2.setVisibility(View.VISIBLE);
                hh.riv_student3.setVisibility(View.VISIBLE);
                hh.riv_student4.setVisibility(View.VISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + split[0]).into(hh.riv_student1);
                Glide.with(context).load(RestManager.BASE_URL + split[1]).into(hh.riv_student2);
                Glide.with(context).load(RestManager.BASE_URL + split[2]).into(hh.riv_student3);
                Glide.with(context).load(RestManager.BASE_URL + split[3]).into(hh.riv_student4);
                break;
            default:
                hh.riv_student1.setVisibility(View.VISIBLE);
                hh.riv_student2.setVisibility(View.VISIBLE);
                hh.riv_student3.setVisibility(View.VISIBLE);
                hh.riv_student4.setVisibility(View.VISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + split[0]).into(hh.riv_student1);
                Glide.with(context).load(RestManager.BASE_URL + split[1]).into(hh.riv_student2);
                Glide.with(context).load(RestManager.BASE_URL + split[2]).into(hh.riv_student3);
                Glide.with(context).load(RestManager.BASE_URL + split[3]).into(hh.riv_student4);
                break;
        }
    }

    /**
     * Same four-slot fill as setStudentCommentImgs, but the split result is also kept in
     * ownProfileImages so the achievement tap handler can pass every path, not just the four
     * thumbnails, to the waterfall view. It has to run before that handler fires; onBindViewHolder
     * calls it before wiring the listener.
     */
    private void setOwnProfile(HeaderHolder hh) {
        ownProfileImages = listItem.getOwnResultImgs().split(",");
        switch (ownProfileImages.length) {
            case 0:
                hh.iv_personal_achievement1.setVisibility(View.INVISIBLE);
                hh.iv_personal_achievement2.setVisibility(View.INVISIBLE);
                hh.iv_personal_achievement3.setVisibility(View.INVISIBLE);
                hh.iv_personal_achievement4.setVisibility(View.INVISIBLE);
                break;
            case 1:
                hh.iv_personal_achievement1.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement2.setVisibility(View.INVISIBLE);
                hh.iv_personal_achievement3.setVisibility(View.INVISIBLE);
                hh.iv_personal_achievement4.setVisibility(View.INVISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[0]).into(hh.iv_personal_achievement1);
                break;
            case 2:
                hh.iv_personal_achievement1.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement2.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement3.setVisibility(View.INVISIBLE);
                hh.iv_personal_achievement4.setVisibility(View.INVISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[0]).into(hh.iv_personal_achievement1);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[1]).into(hh.iv_personal_achievement2);
                break;
            case 3:
                hh.iv_personal_achievement1.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement2.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement3.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement4.setVisibility(View.INVISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[0]).into(hh.iv_personal_achievement1);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[1]).into(hh.iv_personal_achievement2);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[2]).into(hh.iv_personal_achievement3);
                break;
            case 4:
                hh.iv_personal_achievement1.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement2.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement3.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement4.setVisibility(View.VISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[0]).into(hh.iv_personal_achievement1);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[1]).into(hh.iv_personal_achievement2);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[2]).into(hh.iv_personal_achievement3);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[3]).into(hh.iv_personal_achievement4);
                break;
            default:
                hh.iv_personal_achievement1.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement2.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement3.setVisibility(View.VISIBLE);
                hh.iv_personal_achievement4.setVisibility(View.VISIBLE);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[0]).into(hh.iv_personal_achievement1);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[1]).into(hh.iv_personal_achievement2);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[2]).into(hh.iv_personal_achievement3);
                Glide.with(context).load(RestManager.BASE_URL + ownProfileImages[3]).into(hh.iv_personal_achievement4);
                break;
        }
    }

    /**
     * Common base that lets the adapter be typed on one holder class; its subclasses carry the
     * views and are told apart with instanceof in onBindViewHolder.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up every header view once at creation and wires the two filter menus, whose listeners
     * stay for the holder's lifetime instead of being reset on each bind.
     */
    class HeaderHolder extends ItemHolder {
        View menu_time;
        View menu_price;
        RoundedImageView riv_head_portrait;
        TextView tv_nick_name;
        TextView tv_age;
        ImageView iv_sex;
        ImageView iv_authentication;
        ImageView iv_ball_type;
        TextView tv_teacher_count;
        TextView tv_student_count;
        TextView tv_average_price;
        TextView tv_date;
        RelativeLayout rl_student_comment;
        RoundedImageView riv_student1;
        RoundedImageView riv_student2;
        RoundedImageView riv_student3;
        RoundedImageView riv_student4;
        TextView tv_professional;
        TextView tv_communication;
        TextView tv_in_time;
        RelativeLayout rl_personal_achievement;
        ImageView iv_personal_achievement1;
        ImageView iv_personal_achievement2;
        ImageView iv_personal_achievement3;
        ImageView iv_personal_achievement4;
        RelativeLayout rl_profile;
        TextView tv_profile;

        public HeaderHolder(View view) {
            super(view);
            menu_time = view.findViewById(R.id.menu_time);
            menu_price = view.findViewById(R.id.menu_price);
            // The menus act as a two-way toggle: tapping the unselected one selects it, clears the
            // other and reports MENU_TIME, while tapping the already selected one does nothing, so
            // the listener fires only on a real change. onFilterClickListener is called without a
            // null check, so it must be set before the header is tapped.
            menu_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!menu_time.isSelected()) {
                        menu_time.setSelected(true);
                        menu_price.setSelected(false);
                        onFilterClickListener.OnFilterClick(OnFilterClickListener.MENU_TIME);
                    }
                }
            });
            // Mirror of the time menu, reporting MENU_PRICE.
            menu_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!menu_price.isSelected()) {
                        menu_price.setSelected(true);
                        menu_time.setSelected(false);
                        onFilterClickListener.OnFilterClick(OnFilterClickListener.MENU_PRICE);
                    }
                }
            });
            riv_head_portrait = (RoundedImageView) view.findViewById(R.id.riv_head_portrait);
            tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
            iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            iv_authentication = (ImageView) view.findViewById(R.id.iv_authentication);
            iv_ball_type = (ImageView) view.findViewById(R.id.iv_ball_type);
            tv_teacher_count = (TextView) view.findViewById(R.id.tv_teacher_count);
            tv_student_count = (TextView) view.findViewById(R.id.tv_student_count);
            tv_average_price = (TextView) view.findViewById(R.id.tv_average_price);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            rl_student_comment = (RelativeLayout) view.findViewById(R.id.rl_student_comment);
            riv_student1 = (RoundedImageView) view.findViewById(R.id.riv_student1);
            riv_student2 = (RoundedImageView) view.findViewById(R.id.riv_student2);
            riv_student3 = (RoundedImageView) view.findViewById(R.id.riv_student3);
            riv_student4 = (RoundedImageView) view.findViewById(R.id.riv_student4);
            tv_professional = (TextView) view.findViewById(R.id.tv_professional);
            tv_communication = (TextView) view.findViewById(R.id.tv_communication);
            tv_in_time = (TextView) view.findViewById(R.id.tv_in_time);
            rl_personal_achievement = (RelativeLayout) view.findViewById(R.id.rl_personal_achievement);
            iv_personal_achievement1 = (ImageView) view.findViewById(R.id.iv_personal_achievement1);
            iv_personal_achievement2 = (ImageView) view.findViewById(R.id.iv_personal_achievement2);
            iv_personal_achievement3 = (ImageView) view.findViewById(R.id.iv_personal_achievement3);
            iv_personal_achievement4 = (ImageView) view.findViewById(R.id.iv_personal_achievement4);
            rl_profile = (RelativeLayout) view.findViewById(R.id.rl_profile);
            tv_profile = (TextView) view.findViewById(R.id.tv_profile);
        }
    }

    /**
     * Looks up the five course-card views once, so binding only sets their content.
     */
    class CourseHolder extends ItemHolder {
        ImageView iv_back_ground;
        TextView tv_subject_name;
        TextView tv_service_time;
        TextView tv_study_count;
        TextView tv_price;

        public CourseHolder(View view) {
            super(view);
            iv_back_ground = (ImageView) view.findViewById(R.id.iv_back_ground);
            tv_subject_name = (TextView) view.findViewById(R.id.tv_subject_name);
            tv_service_time = (TextView) view.findViewById(R.id.tv_service_time);
            tv_study_count = (TextView) view.findViewById(R.id.tv_study_count);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    /**
     * Icon table for setSubjectType; the eleven entries are ordered so that index code - 10
     * matches the sport code, and the last entry is the fallback.
     */
    private int[] balls = new int[]{
            R.drawable.tongchengyaoyue_small_gaoerfuqiu,//高尔夫球
            R.drawable.tongchengyaoyue_small_baolingqiu,//保龄球
            R.drawable.tongchengyaoyue_small_wangqiu,//网球
            R.drawable.tongchengyaoyue_small_zhuoqiu,//桌球
            R.drawable.tongchengyaoyue_small_lanqiu,//篮球
            R.drawable.tongchengyaoyue_small_zuqiu,//足球
            R.drawable.tongchengyaoyue_small_yumaoqiu,//羽毛球
            R.drawable.tongchengyaoyue_small_pingpangqiu,//乒乓球
            R.drawable.tongchengyaoyue_small_ganlanqiu,//橄榄球
            R.drawable.tongchengyaoyue_small_bangqiu,//棒球
            R.drawable.tongchengyaoyue_small_qita,//其他
    };
    /**
     * Scratch lists refilled on each achievement tap and handed to WaterfallImages; they are
     * reused rather than reallocated.
     */
    private List<String> waterFallImgs = new ArrayList<>();
    private List<String> waterFallImgDetails = new ArrayList<>();
    /**
     * Receives filter changes from the header menus; null until setOnFilterClickListener is
     * called.
     */
    private OnFilterClickListener onFilterClickListener;

    /**
     * Must be called before the header can be tapped, since the menu handlers use the field
     * directly.
     */
    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    /**
     * Callback for the header's two sort menus; OnFilterClick receives MENU_TIME or MENU_PRICE,
     * and only when the selection actually changes.
     */
    public interface OnFilterClickListener {
        /**
         * The two constants serve only as distinct tokens passed to OnFilterClick; nothing in the
         * adapter does arithmetic on them.
         */
        int MENU_TIME = 990;
        int MENU_PRICE = 970;
        void OnFilterClick(int filterType);
    }
}
