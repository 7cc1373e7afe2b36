/*
 * Shows one card per ChapterInfo in a RecyclerView, filling each item_chapter row with a chapter
 * label, an optional name and a question count. Rows cycle through three backgrounds by position.
 * A tap on a row passes its position to the ChapterClickListener, which must be set with
 * setOnChapterClickListener before the first tap because the click handler calls it directly.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.IntParser;
import com.symezo.subjectone.entity.ChapterInfo;

import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ChapterInfo> chapters;
    /**
     * Receives row taps; it is null until setOnChapterClickListener is called.
     */
    private ChapterClickListener clickListener;

    public ChapterListAdapter(Context context, List<ChapterInfo> chapters) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.chapters = chapters;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed along but not used, because every row uses the same layout.
        return createChapterHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ChapterViewHolder instances.
        bindChapter((ChapterViewHolder) holder,position);
    }

    public ChapterViewHolder createChapterHolder(ViewGroup viewGroup,int type){
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chapter, viewGroup, false);
        return new ChapterViewHolder(view);
    }

    public void bindChapter(final ChapterViewHolder chapterViewHolder, final int position){
        // The listener captures the position at bind time, and a reused row is rebound with its
        // new position.
        chapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChapterClick(position);
            }
        });
        // Backgrounds repeat every three rows; for example, position 4 gives 4 % 3 = 1 and
        // bg_chapter_item_2.
        int styleNum = position % 3;
        if(styleNum==0){
            chapterViewHolder.chapterLayout.setBackgroundResource(R.drawable.bg_chapter_item_1);
        }else if(styleNum==1){
            chapterViewHolder.chapterLayout.setBackgroundResource(R.drawable.bg_chapter_item_2);
        }else{
            chapterViewHolder.chapterLayout.setBackgroundResource(R.drawable.bg_chapter_item_3);
        }
        ChapterInfo info = chapters.get(position);
        // A null entry leaves the recycled row's previous texts in place.
        if(info!=null) {
            String name = info.getChapterName();
            int id = info.getChapterId();
            chapterViewHolder.chapterNumText.setVisibility(View.VISIBLE);
            // An id of -1 marks the summary entry. Any other row is numbered from its list
            // position rather than its id, so position 0 is passed as 1.
            if(id==-1){
                chapterViewHolder.chapterNumText.setText("汇总");
            }else {
                chapterViewHolder.chapterNumText.setText("第" + IntParser.toChineseNumber(position + 1) + "章");
            }
            // An empty or null name hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(name)) {
                chapterViewHolder.chapterNameText.setVisibility(View.GONE);
            } else {
                chapterViewHolder.chapterNameText.setText(name);
                chapterViewHolder.chapterNameText.setVisibility(View.VISIBLE);
            }
            chapterViewHolder.questionCountText.setText(info.getQuestionCount() + "题");
        }
    }

    public void setOnChapterClickListener(ChapterClickListener listener){
        clickListener = listener;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if(chapters==null){
            return 0;
        }
        return chapters.size();
    }

    /**
     * Looks up the row's views once so that each bind avoids repeated findViewById calls.
     */
    class ChapterViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout chapterLayout;
        private TextView chapterNumText,chapterNameText,questionCountText;
        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            chapterLayout = itemView.findViewById(R.id.cl_chapter);
            chapterNumText = itemView.findViewById(R.id.tv_chapter_num);
            chapterNameText = itemView.findViewById(R.id.tv_chapter_text);
            questionCountText = itemView.findViewById(R.id.tv_question_count);
        }
    }


    public interface ChapterClickListener{
        void onChapterClick(int index);
    }
}
