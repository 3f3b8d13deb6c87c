package com.mirivia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserSecurityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static UserSecurity userSecurity(boolean usePost) {
        UserSecurity sec = new UserSecurity();
        sec.setCustId("mirivia");
        sec.setPostRequest(usePost);
        return sec;
    }

    // register, log in, reset, log out as the account screens call them, by form POST and by GET
    @Test
    public void accountCallsReachTheBackendByPostAndByGet() throws Exception {
        BackendStandIn backend = BackendStandIn.start(folder.getRoot());
        for (boolean usePost : new boolean[] {true, false}) {
            String email = (usePost ? "post" : "get") + "+user@mirivia.example";
            UserSecurity sec = userSecurity(usePost);
            assertEquals("SUCCESS", sec.registerUser(email, "Ann", "Lee", "").trim());
            String passcode = backend.lastPasscode(email);

            assertFalse(sec.validateUser(email, passcode + "0", null).contains("VU"));
            assertTrue(sec.validateUser(email, passcode, "7").contains("\"VU\""));

            assertEquals("SUCCESS", sec.resetUserPasscode(email).trim());
            assertNotEquals(passcode, backend.lastPasscode(email));
            assertEquals("SUCCESS", sec.logoutUserFromServer(email, "7").trim());
        }
        assertNotEquals("SUCCESS", userSecurity(true).resetUserPasscode("nobody@mirivia.example").trim());
        backend.stop();

        assertNull(userSecurity(true).validateUser("member@mirivia.example", "246810", "7"));
    }
}
