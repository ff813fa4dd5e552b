/*
 * Robolectric tests of the members screens. The chairman reaches the list through the home tile,
 * opens an unapproved member's details and approves her; that member's server login answer is
 * checked before and after. An ordinary member sees only their own record. Given the unapproved
 * member's record directly by intent, that member finds the activation button hidden and the
 * server refusing.
 */
package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.MemberDetailsActivity;
import com.zendatro.wamachinga.controllers.Members;
import com.zendatro.wamachinga.models.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: the members list, a member's details and the approval of an unapproved member
 * (MemberActivationService), and its refusal for an ordinary member.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    /**
     * Login body for the unapproved member. It is posted straight to the server to see whether the
     * account is in the group yet.
     */
    private static final String NEEMA_LOGIN = "{\"phone\":\"255712000004\",\"password\":\"neema123\"}";

    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void chairmanApprovesUnapprovedMember() throws Exception {
        MainActivity main = Host.login("255712000001", "juma123");
        HomeTest.clickTile(main, "Wanachama wetu");
        Members members = Host.follow(main, Members.class);
        String screen = Host.screenText(members);
        // The count label has two spaces before the number, exactly as the screen shows it.
        assertTrue(screen, screen.contains("Idadi ya wanachama  4"));
        assertTrue(screen, screen.contains("Mwenyekiti") && screen.contains("Mtia saini"));

        tapRow(members, "Neema");
        MemberDetailsActivity details = Host.follow(members, MemberDetailsActivity.class);
        screen = Host.screenText(details);
        assertTrue(screen, screen.contains("Neema Peter") && screen.contains("255712000004"));
        // Opening the details fetches the member's avatar from the local server.
        assertTrue(Host.serverLogText().contains("GET /pictures/avatar.png 200"));
        // Before approval, the member's login answers not_in_group.
        assertTrue(HomeTest.post("user/login", NEEMA_LOGIN).contains("\"not_in_group\""));

        Button activate = details.findViewById(R.id.activation_button);
        assertTrue(activate.isShown());
        activate.performClick();
        Host.settle();
        // After a successful approval the button's label changes to the approved text.
        assertEquals("Tayari amehakikiwa", activate.getText().toString());
        // approved on the server: she can log in now
        assertTrue(HomeTest.post("user/login", NEEMA_LOGIN).contains("\"status\":\"success\""));
    }

    @Test
    public void ordinaryMemberSeesOwnRecordAndCannotApprove() throws Exception {
        MainActivity main = Host.login("255712000003", "baraka123");
        assertTrue(Host.screenText(main).contains("Huduma"));
        HomeTest.clickTile(main, "Wanachama wetu");
        Members members = Host.follow(main, Members.class);
        String screen = Host.screenText(members);
        assertTrue(screen, screen.contains("Idadi ya wanachama  1") && screen.contains("Baraka John"));

        // the unapproved member's record, as the chairman's list passes it
        UserInfo neema = new UserInfo();
        neema.setUserId(4);
        neema.setFirstName("Neema");
        neema.setLastName("Peter");
        neema.setGroupId(1);
        neema.setPhone("255712000004");
        neema.setUserPhone("255712000004");
        neema.setProfileUrl("http://127.0.0.1:" + Host.PORT + "/pictures/avatar.png");
        MemberDetailsActivity details = Host.launch(MemberDetailsActivity.class,
                new Intent(Host.app(), MemberDetailsActivity.class).putExtra("memberDetailsData", neema));
        Button activate = details.findViewById(R.id.activation_button);
        assertFalse(activate.isShown());
        // and the server refuses it
        activate.performClick();
        Host.settle();
        assertEquals("Authorization error", activate.getText().toString());
        assertTrue(HomeTest.post("user/login", NEEMA_LOGIN).contains("\"not_in_group\""));
    }

    // taps the row of the member with this first name (the list has a header row)
    private static void tapRow(Members members, String firstName) {
        // Scans every position and skips the header, whose item is not a UserInfo. Throws if no
        // member has that first name.
        ListView list = members.findViewById(R.id.membersListView);
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof UserInfo && firstName.equals(((UserInfo) item).getFirstName())) {
                list.performItemClick(null, p, list.getItemIdAtPosition(p));
                return;
            }
        }
        throw new AssertionError("no row " + firstName);
    }
}
