/*
 * Exercises DbManager's user table through the shared instance. One test does a round trip of
 * insert, query, update and delete. The other deletes with a where clause and a bound argument and
 * checks that only the matching row goes.
 */
package com.sc.arguide.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sc.arguide.bean.UserInfoPo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private final DbManager db = DbManager.getInstance();

    /**
     * DbManager is one per JVM and keeps its database open from test to test: start empty.
     */
    @Before
    public void clearStoredUsers() {
        db.deleteUserInfo();
    }

    /**
     * The fixed password and gender let the update test show which fields change and which stay
     * the same.
     */
    private static UserInfoPo user(int id, String telephone) {
        UserInfoPo po = new UserInfoPo();
        po.setId(id);
        po.setTelephone(telephone);
        po.setPassword("abc123");
        po.setUsername("用户" + id);
        po.setGender(2);
        return po;
    }

    @Test
    public void storesTheUserReadsItBackUpdatesItAndDeletesIt() {
        db.insert(user(7, "13800000007"));

        ArrayList<UserInfoPo> stored = db.queryObj(UserInfoPo.class, "");
        assertEquals(1, stored.size());
        UserInfoPo read = stored.get(0);
        assertEquals(7, read.getId());
        assertEquals("13800000007", read.getTelephone());
        assertEquals("用户7", read.getUsername());
        // user() never sets headImage, so it reads back as null.
        assertNull(read.getHeadImage());

        read.setUsername("新名字");
        read.setGender(1);
        // Only username and gender are changed before this call; the password check below shows
        // that the untouched field keeps its stored value.
        db.update(read);
        stored = db.queryObj(UserInfoPo.class, "");
        assertEquals(1, stored.size());
        assertEquals("新名字", stored.get(0).getUsername());
        assertEquals(1, stored.get(0).getGender());
        assertEquals("abc123", stored.get(0).getPassword());

        db.deleteUserInfo();
        assertTrue(db.queryObj(UserInfoPo.class, "").isEmpty());
    }

    @Test
    public void aWhereDeleteRemovesOnlyTheMatchingRow() {
        db.insert(user(1, "13800000001"));
        db.insert(user(2, "13800000002"));

        // The ? is bound from the array, so only user 1's telephone matches and only that row is
        // deleted.
        db.deleteObj(UserInfoPo.class, "telephone=?", new Object[]{"13800000001"});

        // With only one row left, the assertions hold whatever the second argument selects or
        // orders by.
        ArrayList<UserInfoPo> left = db.queryObj(UserInfoPo.class, "id");
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getId());
    }
}
