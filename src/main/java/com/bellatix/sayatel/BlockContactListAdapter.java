/*
 * Binds blocked-contact models to rows that show a name, a number and a delete button. The list it
 * shows is whatever was last given to the constructor or to filterList, and restoreItem and
 * removeItem change that same list. The delete button removes the contact's block row from the
 * database by name and mobile. It then asks the hosting BlockListActivity to rebuild everything,
 * which creates a fresh adapter.
 */
package com.bellatix.sayatel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class BlockContactListAdapter extends RecyclerView.Adapter<BlockContactListAdapter.OptionViewHolder> {

    /**
     * Held by reference, not copied: filterList swaps it, and the item methods edit the caller's
     * list in place.
     */
    private List<BlockContactListModel> contactListModelList;
    private Context mContext;
    String value;
    public static ArrayList<Integer> nid = new ArrayList<>();
    private int mSelectedPosition = 0;
    private final ArrayList<Integer> selected = new ArrayList<>();

    /**
     * mContext must be a BlockListActivity, because the delete button casts it to that type to
     * reload.
     */
    public BlockContactListAdapter(Context mContext, List<BlockContactListModel> contactListModelList,String value) {
        this.mContext = mContext;
        this.contactListModelList = contactListModelList;
        this.value=value;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View mView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemblockcontactlist, viewGroup, false);

        return new OptionViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder optionViewHolder, int i) {

        String Name=contactListModelList.get(i).getName();
        String Mobile=contactListModelList.get(i).getMobNumber();
        String id=contactListModelList.get(i).getId();
        String Checkdata=contactListModelList.get(i).getCheckdata();
        optionViewHolder.setData(Name,Mobile,id,Checkdata);
    }

    @Override
    public int getItemCount() {
        return contactListModelList.size();
    }

    public void filterList(ArrayList<BlockContactListModel> filteredList) {
        contactListModelList = filteredList;
        notifyDataSetChanged();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder
    {

        TextView tvname,tvmobile;
        FloatingActionButton floatingActionButton;
        public OptionViewHolder(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvname);
            tvmobile = itemView.findViewById(R.id.tvmobile);
            floatingActionButton=itemView.findViewById(R.id.floatingActionButton);

        }




        /**
         * Runs on each bind, so the listener is replaced and always deletes the contact now in
         * this row, not one the holder showed before recycling.
         */
        private void setData(String Name, String Mobile, String id, String Checkdata) {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBHelper mydb = new DBHelper(mContext);
                    // Reloads only when the delete reports success; the rebuild rereads the whole
                    // table, so no local remove is needed.
                    if(mydb.deleteContactblock(Name,Mobile))
                    {
                        ((BlockListActivity)mContext).loadcontactadd();
                    }
                }
            });



            tvname.setText(Name);
            tvmobile.setText(Mobile);

            // Numbers added by hand use the number as the name, so the second line would repeat
            // it. Other rows show it again, as a recycled row may have hidden it.
            if(Name.equals(Mobile))
            {
                tvmobile.setVisibility(View.INVISIBLE);
            }
            else
            {
                tvmobile.setVisibility(View.VISIBLE);
            }
            ViewGroup row = (ViewGroup) tvname.getParent();


        }
    }

    /**
     * position must be between 0 and the list size; the row goes into the list currently shown,
     * which may be the filtered one.
     */
    public void restoreItem(BlockContactListModel item, int position) {
        contactListModelList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes from the shown list; the rows after it are rebound so their positions stay correct.
     */
    public void removeItem(int position) {
        contactListModelList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, contactListModelList.size());
    }


}
