/*
 * Adapter that shows one row per email address and looks up each address in the user map. When
 * that user has a latest backup, the row gets a second line saying when the backup was made. Row
 * views are recycled through convertView. Every visibility is set on each bind, and the divider is
 * hidden only on the final row, so the list does not end with a separator.
 */
package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branevex.db.model.User;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class EmailAccountBackupAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private List<String> emails;
    private Map<String, User> usersByEmail;
    
    public EmailAccountBackupAdapter(Context context, List<String> emails,Map<String,User> users) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emails = emails;
        this.usersByEmail = users;
    }

    public final int getCount() {
        // A null email list counts as empty, so no rows are shown and getView is never asked for
        // one.
        return emails == null ? 0 : emails.size();
    }

    public final Object getItem(int position) {
        // Positions at or past the end, or a null list, give null instead of throwing.
        return (emails != null && emails.size() > position) ? emails.get(position) : null;
    }

    public final long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent){
        // usersByEmail must be non-null. An email with no entry gives a null user, and the backup
        // line is then hidden.
        String email = emails.get(position);
        User user = usersByEmail.get(email);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_account_item, parent, false);
        }
        View divider = convertView.findViewById(R.id.divider);
        TextView emailIdView = (TextView) convertView.findViewById(R.id.email_id);
        TextView backupTextView = (TextView) convertView.findViewById(R.id.backup_info);
        emailIdView.setText(email);
        
        // The backup text is the localized prefix followed by the backup's creation time, which is
        // passed to new Date as milliseconds since the epoch and then formatted for display.
        if(user != null && user.getLatestBackup() != null){
            backupTextView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.last_backup_text));
            sb.append(DateUtils.formatDisplayDateTime(new Date(user.getLatestBackup()
                    .getDateCreated())));
            backupTextView.setText(sb.toString());
        }else{
            backupTextView.setVisibility(View.GONE);
        }
        
        // With 3 emails, position 2 hides the divider and positions 0 and 1 show it. Both branches
        // set visibility because a recycled view may carry the other state.
        if(position == (getCount()-1)){
            divider.setVisibility(View.GONE);
        }else{
            divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
