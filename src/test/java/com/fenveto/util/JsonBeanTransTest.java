package com.fenveto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.msg.CurrenRankingResponse;
import com.zenbetra.member.msg.HealthGiveProject;
import com.zenbetra.member.msg.HealthPlanProject;
import com.zenbetra.member.msg.RankingVo;
import com.zenbetra.member.msg.ReqMessage;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.StepsRank;

public class JsonBeanTransTest {

	@SuppressWarnings("unchecked")
	@Test
	public void readsATypedReplyAndGivesNullForTextThatIsNoReply() {
		String reply = "{\"code\":\"100200\",\"message\":\"成功\",\"data\":[{\"projectId\":\"7\","
				+ "\"projectName\":\"游泳\",\"projectPrice\":\"30\",\"planTime\":\"3个月\",\"num\":\"2\"}]}";
		ResultMessage<List<HealthGiveProject>> res = (ResultMessage<List<HealthGiveProject>>) JsonBeanTrans
				.json2bean(reply, new TypeToken<ResultMessage<List<HealthGiveProject>>>() {
				}.getType());
		assertEquals("100200", res.getCode());
		HealthGiveProject p = res.getData().get(0);
		assertEquals("游泳", p.getProjectName());
		assertEquals("2", p.getNum());
		assertEquals("3个月", p.getPlanTime());
		assertNull(JsonBeanTrans.json2bean("<html>502</html>", new TypeToken<ResultMessage<List<HealthGiveProject>>>() {
		}.getType()));
	}

	@Test
	public void requestCarriesAppVerAndDataAndProjectsAsTheServerReadsThem() {
		JsonObject data = new JsonObject();
		data.addProperty("userId", "u1");
		ReqMessage msg = new ReqMessage("1.2");
		msg.setData(data);
		JsonObject sent = JsonParser.parseString(new Gson().toJson(msg)).getAsJsonObject();
		assertEquals("1.2", sent.get("appVer").getAsString());
		assertEquals("u1", sent.getAsJsonObject("data").get("userId").getAsString());
		assertFalse(JsonParser.parseString(new Gson().toJson(new ReqMessage("1.2"))).getAsJsonObject().has("data"));

		HealthPlanProject hp = new HealthPlanProject();
		hp.setProjectId("7");
		hp.setProjectNum("2");
		hp.setType("2");
		JsonArray projects = JsonParser.parseString(JsonBeanTrans.bean2json(Arrays.asList(hp),
				new TypeToken<List<HealthPlanProject>>() {
				}.getType())).getAsJsonArray();
		JsonObject first = projects.get(0).getAsJsonObject();
		assertEquals("7", first.get("projectId").getAsString());
		assertEquals("2", first.get("projectNum").getAsString());
		assertEquals("2", first.get("type").getAsString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void rankingEntryReadsAgainAsRowsOfItsType() {
		CurrenRankingResponse vo = (CurrenRankingResponse) JsonBeanTrans.json2bean("{\"typeName\":\"步数\","
				+ "\"myself\":[{\"rank\":\"2\",\"steps\":\"8000\",\"userName\":\"我\"}],"
				+ "\"other\":[{\"rank\":\"1\",\"steps\":\"9000\",\"userName\":\"他\"}]}", CurrenRankingResponse.class);
		RankingVo<StepsRank> rank = (RankingVo<StepsRank>) JsonBeanTrans.json2bean(new Gson().toJson(vo),
				new TypeToken<RankingVo<StepsRank>>() {
				}.getType());
		assertEquals("8000", rank.myself.get(0).getSteps());
		assertEquals("他", rank.other.get(0).getUserName());
		assertEquals("步数", rank.typeName);
	}
}
