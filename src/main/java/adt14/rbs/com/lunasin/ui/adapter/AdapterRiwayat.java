/*
 * Binds transaction-history items to row_item_riwayat_transaksi rows for a RecyclerView owned by a
 * HistoryActivity. onBindViewHolder picks one of two fillings for the same row. Message items put
 * their tglText in the product-code slot and blank every other view. Data items show product code,
 * idpel, name, lembar, amount, a dd/MM/yy date, and a status icon with its text. Tapping a data
 * row calls onItemClicked on the activity with the holder, whose laporanPelunasanItem carries the
 * item. setListItem replaces the list and calls notifyDataSetChanged itself.
 */
package adt14.rbs.com.lunasin.ui.adapter;

import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.RiwayatTransaksiItem;
import adt14.rbs.com.lunasin.ui.history.HistoryActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterRiwayat extends RecyclerView.Adapter<AdapterRiwayat.RiwayatTransaksiHolder>{

    private ArrayList<RiwayatTransaksiItem> itemList;
    private HistoryActivity mContext;

    public AdapterRiwayat(HistoryActivity context) {
        itemList = new ArrayList<RiwayatTransaksiItem>();
        mContext = context;
    }

    @Override
    public RiwayatTransaksiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_riwayat_transaksi, parent, false);
        return new RiwayatTransaksiHolder(view);
    }

    @Override
    public void onBindViewHolder(final RiwayatTransaksiHolder holder, int position) {

        // The item is kept on the holder so the click listener, which captures only the holder,
        // hands over the item bound at tap time.
        holder.laporanPelunasanItem = itemList.get(position);

        if(holder.laporanPelunasanItem.isMessage){
            holder.mKodeProdukView.setText(holder.laporanPelunasanItem.tglText);
            holder.mIdpelView.setText("");
            holder.mNominalView.setText("");
            holder.mTglView.setText("");
            holder.mNamaView.setText("");
            holder.mStatusView.setText("");
            holder.mLembarView.setText("");
            // A recycled holder may still carry a data row's icon and listener. Clearing both
            // keeps a message row blank and stops it from responding to taps.
            holder.imgStatus.setImageDrawable(null);
            holder.mView.setOnClickListener(null);
        }else {
            holder.mKodeProdukView.setText(holder.laporanPelunasanItem.kodeProduk);
            holder.mIdpelView.setText("Id Pelanggan : "+holder.laporanPelunasanItem.idpel);
            holder.mNamaView.setText("Nama : "+holder.laporanPelunasanItem.nama);
            holder.mLembarView.setText("Lembar : "+holder.laporanPelunasanItem.lembar);
            // Formatting of total is left to LunasinUtil.dotThousandSeparator, and this line only
            // adds the "Rp. " prefix.
            holder.mNominalView.setText("Rp. "+LunasinUtil.dotThousandSeparator(holder.laporanPelunasanItem.total));
            // Only the date is shown, as dd/MM/yy from characters 8-9, 5-6 and 2-3, and any time
            // part is dropped. tglText needs at least 10 characters, or substring throws.
            holder.mTglView.setText(holder.laporanPelunasanItem.tglText.substring(8,10)+"/"+holder.laporanPelunasanItem.tglText.substring(5,7)+"/"+holder.laporanPelunasanItem.tglText.substring(2,4));

            // Matching is exact and case-sensitive. A null status throws NullPointerException, and
            // any value other than the three listed shows no icon.
            if(holder.laporanPelunasanItem.status.equals("LUNAS"))
                holder.imgStatus.setImageResource(R.drawable.ic_success_status);
            else if(holder.laporanPelunasanItem.status.equals("MENUNGGU"))
                holder.imgStatus.setImageResource(R.drawable.ic_pending_status);
            else if(holder.laporanPelunasanItem.status.equals("GAGAL"))
                holder.imgStatus.setImageResource(R.drawable.ic_failed_status);
            else
                holder.imgStatus.setImageDrawable(null);
            // The raw status string is shown even when no icon matched, so an unknown status still
            // appears as text.
            holder.mStatusView.setText(holder.laporanPelunasanItem.status);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mContext is set only in the constructor. The null check means an adapter
                    // built without an activity ignores taps instead of throwing.
                    if (null != mContext) {
                        mContext.onItemClicked(holder);
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * This returns the live list, not a copy. Changing it alters what the adapter shows once the
     * adapter is notified.
     */
    public ArrayList<RiwayatTransaksiItem> getListItem() {
        return itemList;
    }

    public void setListItem(ArrayList<RiwayatTransaksiItem> list){
        itemList = list;
        // Calling notifyDataSetChanged here means callers of setListItem need no separate refresh.
        // AdapterMutasiSaldo and AdapterTiketDeposit skip this call in their setListItem.
        notifyDataSetChanged();
    }

    public class RiwayatTransaksiHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public RiwayatTransaksiItem laporanPelunasanItem;
        public final TextView mKodeProdukView;
        public final TextView mIdpelView;
        public final TextView mNominalView;
        public final TextView mTglView;
        public final TextView mNamaView;
        public final TextView mStatusView;
        public final TextView mLembarView;
        public final ImageView imgStatus;

        /**
         * Every view lookup happens once per holder, not on each bind.
         */
        public RiwayatTransaksiHolder(View view) {
            super(view);
            mView = view;

            mKodeProdukView = (TextView) view.findViewById(R.id.kode_produk_laporan_pelunasan);
            mIdpelView = (TextView) view.findViewById(R.id.idpel_laporan_pelunasan);
            mNominalView = (TextView) view.findViewById(R.id.nominal_laporan_pelunasan);
            mTglView = (TextView) view.findViewById(R.id.tgl_laporan_pelunasan);
            mNamaView = (TextView) view.findViewById(R.id.nama_laporan_pelunasan);
            mStatusView = (TextView) view.findViewById(R.id.status_laporan_pelunasan);
            mLembarView = (TextView) view.findViewById(R.id.lembar_laporan_pelunasan);
            imgStatus = (ImageView) view.findViewById(R.id.img_status);
        }
    }
}
