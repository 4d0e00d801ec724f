/*
 * Shows the users of the device from DeviceActivity in a list, with a placeholder text when the
 * list is empty. The adapter starts empty; onListReady runs last in onCreate so that subclasses
 * can fill it. Tapping a user opens UserDetailsActivity for a result, and a returned deleted-user
 * id removes that entry from the list.
 */
package it.cybenex.app.and.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.app3.android.ut.adapter.ItemAdapter;
import it.cybenex.app.and.model.DeviceUser;
import it.cybenex.app.and.ui.DeviceActivity;
import it.cybenex.app.and.ui.dto.UserDto;
import it.cybenex.app.valtebex.and.R;

public class UsersListActivity extends DeviceActivity {

    /**
     * Filled by subclasses; entries leave it only through the deletion result handled below.
     */
    protected ItemAdapter<DeviceUser, UserDto> userAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the request code used when opening the details screen, so only its results are
        // handled here.
        if(requestCode == 1234){
            if(resultCode == RESULT_OK){
                if(data != null && data.hasExtra("user_deleted_result")){
                    // A missing value defaults to -1, which is treated as nothing deleted.
                    int userId = data.getIntExtra("user_deleted_result", -1);
                    if(userId != -1){
                        // remove the deleted user from the list
                        for(UserDto ud: userAdapter.getItems()){
                            DeviceUser u = ud.getItem();
                            if(u.getId() == userId){
                                userAdapter.removeItem(ud);
                                userAdapter.refresh(this);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_list);

        setTitle(getString(R.string.userslist_title));

        this.enableBackNavigation();

        userAdapter = new ItemAdapter<>(this);

        ListView lv = (ListView) findViewById(R.id.listview);

        // The placeholder shows whenever the adapter holds no items.
        lv.setEmptyView(findViewById(R.id.no_users_textview));

        lv.setAdapter(userAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                UserDto dto = userAdapter.getItem(pos);

                DeviceUser u = dto.getItem();

                Intent intent = new Intent(UsersListActivity.this, UserDetailsActivity.class);
                intent.putExtra("extra_user", u);
                // The device is forwarded so that the details screen, itself a DeviceActivity, can
                // resolve the action names.
                intent.putExtra(DeviceActivity.ARG_CONTROL_DEVICE, getDevice());

                startActivityForResult(intent, 1234);
            }
        });

        // Runs after the adapter and click listener are set, so an override can add items right
        // away.
        onListReady();
    }

    protected void onListReady(){
        // no-op by default
    }
}
