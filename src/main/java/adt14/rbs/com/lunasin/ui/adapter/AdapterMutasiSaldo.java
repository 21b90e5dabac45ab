/*
 * Supplies balance-change rows to a RecyclerView. Items are held in itemList, each row inflates
 * list_mutasi_saldo, and onBindViewHolder fills the holder's three text views from the item at
 * that position. Items flagged isMessage show only their waktu text and accept no clicks. Other
 * items get a colour by sign, a reshaped timestamp and a listener that passes the holder back to
 * the owning ActivityMutasiSaldo. setListItem swaps the list without calling notifyDataSetChanged,
 * so the caller has to notify the adapter before the change appears.
 */
package adt14.rbs.com.lunasin.ui.adapter;

import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.RiwayatMutasiSaldoItem;
import adt14.rbs.com.lunasin.ui.mutasi_saldo.ActivityMutasiSaldo;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterMutasiSaldo extends RecyclerView.Adapter<AdapterMutasiSaldo.RiwayatMutasiSaldoHolder>{

    private ArrayList<RiwayatMutasiSaldoItem> itemList;
    private final ActivityMutasiSaldo mListener;

    public AdapterMutasiSaldo(ActivityMutasiSaldo listener) {
        mListener = listener;
        itemList = new ArrayList<RiwayatMutasiSaldoItem>();
    }

    @Override
    public RiwayatMutasiSaldoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_mutasi_saldo, parent, false);
        return new RiwayatMutasiSaldoHolder(view);
    }


    @Override
    public void onBindViewHolder(final RiwayatMutasiSaldoHolder holder, int position) {

        // The item is stored on the holder so the click listener can pass just the holder, and the
        // bound item travels with it.
        holder.item = itemList.get(position);

        if(holder.item.isMessage){
            holder.mNominalView.setText("");
            holder.mTglView.setText(holder.item.waktu);
            holder.mKeteranganView.setText("");
            // Holders are recycled, so the listener must be cleared here. Otherwise a message row
            // reusing a former data row's holder would still react to taps.
            holder.mView.setOnClickListener(null);

        }else {

            // Only a strictly positive nominal turns green. Zero and negative amounts both take
            // the red colour.
            if(holder.item.nominal>0){
                holder.mNominalView.setTextColor(Color.parseColor("#009900"));
            }else{
                holder.mNominalView.setTextColor(Color.parseColor("#990000"));
            }

            holder.mNominalView.setText(LunasinUtil.dotThousandSeparator(holder.item.nominal));


            // Characters 8-9, 5-6 and 2-3 of a yyyy-MM-dd style timestamp are rearranged into
            // dd/MM/yy, then everything from index 11 onward (the time part) is appended. A waktu
            // shorter than 11 characters throws StringIndexOutOfBoundsException.
            holder.mTglView.setText(holder.item.waktu.substring(8,10)+"/"+holder.item.waktu.substring(5,7)+"/"+holder.item.waktu.substring(2,4)
                    +" "+holder.item.waktu.substring(11));
            holder.mKeteranganView.setText(holder.item.catatan);

            // Even positions get white and odd positions a light grey, which gives alternating
            // stripes. Position 0 is white, position 1 grey.
            holder.mView.setBackgroundColor(Color.parseColor(position%2==0 ? "#FFFFFF" : "#F9f9f9"));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onItemClicked(holder);
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public ArrayList<RiwayatMutasiSaldoItem> getListItem() {
        return itemList;
    }

    /**
     * The caller's list is stored by reference, and nothing here redraws the view.
     */
    public void setListItem(ArrayList<RiwayatMutasiSaldoItem> list){
        itemList = list;
    }

    public class RiwayatMutasiSaldoHolder extends RecyclerView.ViewHolder{
        public final View mView;

        public final TextView mNominalView;
        public final TextView mTglView;
        public final TextView mKeteranganView;
        public RiwayatMutasiSaldoItem item;

        public RiwayatMutasiSaldoHolder(View view) {
            super(view);
            mView = view;

            mNominalView = (TextView) view.findViewById(R.id.nominal_mutasi_saldo);
            mTglView = (TextView) view.findViewById(R.id.tgl_mutasi_saldo);
            mKeteranganView = (TextView) view.findViewById(R.id.keterangan_mutasi_saldo);
        }
    }
}
