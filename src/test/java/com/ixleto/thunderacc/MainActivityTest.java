package com.ixleto.thunderacc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixleto.thunderacc.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {
    private static final String MEMBER = "{'result':'success','name':'ann@example.com','vip':'黄金会员',"
            + "'vip_en':'Gold','vip_level':'6','period':'2027-03-01','ips':["
            + "{'id':'3','remote_addr':'tokyo.nodes.example','remote_port':'8443','password':'p3','ipv6':'1',"
            + "'status_en':'Fast','status_cn':'流畅','server_name_en':'Tokyo','server_name_cn':'东京'},"
            + "{'id':'4','remote_addr':'singapore.nodes.example','remote_port':'8443','password':'p4','ipv6':'0',"
            + "'status_en':'Full','status_cn':'满载','server_name_en':'Singapore','server_name_cn':'新加坡'}]}";

    @Test
    public void showsFirstNodeAndUserPanel() {
        loggedIn(MEMBER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Tokyo", ((TextView) main.findViewById(R.id.textRoute)).getText().toString());
        assertEquals("ann@example.com", ((TextView) main.findViewById(R.id.textEmail)).getText().toString());
        assertEquals("Gold", ((TextView) main.findViewById(R.id.textMembership)).getText().toString());
        assertEquals("2027/03/01", ((TextView) main.findViewById(R.id.textValidDate)).getText().toString());
    }
}
