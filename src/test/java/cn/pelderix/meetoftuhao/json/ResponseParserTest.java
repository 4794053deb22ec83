package cn.pelderix.meetoftuhao.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.User;
import frame.base.bean.PageList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void loginReplyGivesTheUserWithTypedFields() throws Exception {
        JSONObject json = new JSONObject("{\"ret\":0,\"token\":\"t1\",\"user\":{\"user_id\":\"10086\","
                + "\"nickname\":\"Amy\",\"sex\":0,\"age\":24,\"head_url\":\"/h/1.jpg\",\"vip_level\":2,"
                + "\"fcoin\":\"12.5\",\"rctoken\":\"rc9\",\"height\":null}}");
        User user = ResponseParser.parseUser(json);
        assertEquals(Long.valueOf(10086), user.getUserId());
        assertEquals("Amy", user.getNickname());
        assertEquals(Integer.valueOf(0), user.getSex());
        assertEquals(Integer.valueOf(24), user.getAge());
        assertEquals("/h/1.jpg", user.getHeadUrl());
        assertEquals(Integer.valueOf(2), user.getVipLevel());
        assertEquals(12.5, user.getCoinBalance(), 0.0);
        assertEquals("rc9", user.getRCToken());
        assertNull(user.getHeight());
        assertNull(user.getToken());
    }

    @Test
    public void dynamicDetailGivesAuthorCommentsAndFlags() throws Exception {
        JSONObject json = new JSONObject("{\"ret\":0,\"dynamic\":{\"dynamic_id\":77,\"content\":\"hi\","
                + "\"like_count\":3,\"followed\":1,\"visible\":true,\"user\":{\"user_id\":5,\"nickname\":\"Bo\"},"
                + "\"comments\":[{\"comment_id\":9,\"content\":\"nice\",\"from_user_name\":\"Cy\"}]}}");
        Dynamic dynamic = ResponseParser.parseDynamic(json);
        assertEquals(Long.valueOf(77), dynamic.getDynamicId());
        assertEquals("hi", dynamic.getContent());
        assertEquals(3, dynamic.getLikeCount());
        assertTrue(dynamic.getFollowed());
        assertTrue(dynamic.getVisible());
        assertEquals("Bo", dynamic.getUser().getNickname());
        assertEquals(1, dynamic.getComments().size());
        assertEquals(Long.valueOf(9), dynamic.getComments().get(0).getCommentId());
        assertEquals("Cy", dynamic.getComments().get(0).getFromUserName());
    }

    @Test
    public void pageCarriesItemsAndTheNextPageNumber() throws Exception {
        PageList<Dynamic> page = ResponseParser.parseDynamicList(new JSONObject(
                "{\"ret\":0,\"list\":[{\"dynamic_id\":1},{\"dynamic_id\":2}],\"has_next\":true,\"page\":3}"));
        assertEquals(2, page.size());
        assertTrue(page.getHasNext());
        assertEquals("4", page.getTitle());
        assertFalse(ResponseParser.parseDynamicList(new JSONObject("{\"ret\":0}")).getHasNext());
    }
}
