/*
 * Binds each Cl_Post to a row inflated from R.layout.index, showing its ip and id and an age label
 * worked out from DateProxy against today's date. Tapping a row plays a flash animation and opens
 * the set activity with the post's ip, port and secret as extras. The adapter keeps the caller's
 * list by reference, and the item count follows that list's size.
 */
package proxy.mega.com.megaproxy;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Cl_Adapter extends RecyclerView.Adapter<Cl_Adapter.Subject_View_Holder> {

    private Context context;

    private List<Cl_Post> subjects;

    /**
     * The list is not copied, so changes made to it later need the usual notify calls before rows
     * are redrawn.
     */
    public Cl_Adapter(Context context, List<Cl_Post> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    @NonNull
    @Override
    public Subject_View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new Subject_View_Holder(
                LayoutInflater.from(context).inflate(R.layout.index, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull final Subject_View_Holder holder, final int position) {

        final Cl_Post subject = subjects.get(position);


        holder.ip1.setText(subject.getIpProxy());
        holder.id1.setText(subject.getIdProxy());

        // The int is turned back into text, for example an eight-digit value in yyyyMMdd form, so
        // that it can be parsed as a date.
        String date = Integer.toString(subject.getDateProxy());
        int diffInDays = 0;
        // Today is formatted, then parsed again by the same pattern as the post date, so both
        // dates fall at midnight in the default time zone and their difference covers whole days.
        String toDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        SimpleDateFormat sdf_toDay = new SimpleDateFormat("yyyyMMdd");
        // If parsing fails, diffInDays stays 0 and the row shows "New".
        try {
            Date d1 = sdf_toDay.parse(date);
            Date d2 = sdf_toDay.parse(toDay);
            // The result is positive for past dates; a date after today gives a negative count.
            long diff = d2.getTime() - d1.getTime();

            // Whole days come from rounding: two days apart is 172,800,000 ms / 86,400,000 = 2,
            // and a span crossing a 23- or 25-hour day still counts its days.
            diffInDays = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A post dated today gives 0 and is labelled "New", not "0 days ago".
        if(diffInDays==0)
            holder.date1.setText("New");
        else
        holder.date1.setText(diffInDays+" days ago");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash)
                        .duration(500)
                        .playOn(holder.itemView);

                // These extra keys must match the ones set reads: "ip", "port" and "secr".
                Intent intent = new Intent(context,set.class);
                intent.putExtra("ip", subjects.get(position).getIpProxy());
                Log.i("TAG", "onClick: "+subjects.get(position).getIpProxy());
                intent.putExtra("port", subjects.get(position).getPortProxy());
                intent.putExtra("secr", subjects.get(position).getSecret());
                context.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public class Subject_View_Holder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder in the constructor, so binding a row does no findViewById
         * calls.
         */
        public TextView date1 , ip1 , id1;


        public Subject_View_Holder(@NonNull View itemView) {
            super(itemView);

            id1 = itemView.findViewById(R.id.tv_num);
            ip1 = itemView.findViewById(R.id.tv_ip);
            date1 = itemView.findViewById(R.id.tv_day);
        }
    }
}
