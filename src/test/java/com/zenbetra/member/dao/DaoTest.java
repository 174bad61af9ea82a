package com.zenbetra.member.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenveto.util.CacheUtil;
import com.zenbetra.member.MyApplication;

import de.greenrobot.dao.query.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final DaoSession session = MyApplication.getDaoSession(RuntimeEnvironment.getApplication());

	private static Venue venue(String id, double distance) {
		return new Venue(id, "场馆" + id, "地址", "021-1", "http://x/p.jpg", 5, 8, 60, 31.2, 121.5, 31.0, 121.0, distance);
	}

	@Test
	public void venueResolvesItsAreasAndClassesAndIsFoundThroughTheAreaJoin() throws Exception {
		session.getVenueDao().insertInTx(venue("v1", 800.0), venue("v2", 3000.0));
		session.getVenueAreaDao().insertInTx(new VenueArea(null, "ab1", "v1"), new VenueArea(null, "ab2", "v1"),
				new VenueArea(null, "ab2", "v2"));
		session.getVenueClassDao().insert(new VenueClass(null, "vc1", "v1"));

		Venue v1 = session.getVenueDao().load("v1");
		assertEquals(2, v1.getVenueAreaList().size());
		assertEquals("vc1", v1.getVenueClassList().get(0).getVcId());
		assertEquals(0, session.getVenueDao().load("v2").getVenueClassList().size());
		// VenueActivity hands the row on in an Intent, lists resolved
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(v1);

		QueryBuilder<Venue> qb = session.getVenueDao().queryBuilder();
		qb.join(VenueArea.class, VenueAreaDao.Properties.VenueId).where(VenueAreaDao.Properties.VaId.eq("ab1"));
		List<Venue> found = qb.list();
		assertEquals(1, found.size());
		assertEquals("v1", found.get(0).getVenueId());
		List<Venue> near = session.getVenueDao().queryBuilder().where(VenueDao.Properties.Distance.le(1000))
				.orderDesc(VenueDao.Properties.Pop).list();
		assertEquals(1, near.size());
	}

	@Test
	public void referenceTablesAnswerTheScreensLookups() {
		DataCodeDao dataCodeDao = session.getDataCodeDao();
		dataCodeDao.insert(new DataCode("CG", "场馆", "1", "2016-01-01"));
		dataCodeDao.insert(new DataCode("XM", "项目", "1", "2016-01-01"));
		dataCodeDao.deleteByKey("CG");
		dataCodeDao.insert(new DataCode("CG", "场馆", "2", "2016-02-01"));
		List<DataCode> codes = dataCodeDao.queryBuilder().where(DataCodeDao.Properties.TableCode.eq("CG")).list();
		assertEquals(1, codes.size());
		assertEquals("2", codes.get(0).getTableVersion());

		session.getHealthBankDao().insertInTx(new HealthBank("h1", 1, "减脂"), new HealthBank("h2", 2, "3"),
				new HealthBank("h3", 1, "增肌"));
		assertEquals(2, session.getHealthBankDao().queryBuilder().where(HealthBankDao.Properties.Type.eq(1)).list().size());

		session.getAreaBusinessDao().insertInTx(new AreaBusiness("b1", "徐家汇", "a1"), new AreaBusiness("b2", "陆家嘴", "a2"));
		assertEquals("陆家嘴", session.getAreaBusinessDao().queryBuilder()
				.where(AreaBusinessDao.Properties.AreaId.eq("a2")).list().get(0).getBaName());
		session.getVenueClassifyDao().insert(new VenueClassify(null, "vc1", "瑜伽", "", "icon_Yoga"));
		assertEquals("瑜伽", session.getVenueClassifyDao().queryBuilder()
				.where(VenueClassifyDao.Properties.VcId.eq("vc1")).list().get(0).getVcName());

		User user = new User(null, "u1", "13800000000", "小明", "http://x/h.jpg", "true");
		session.getUserDao().insert(user);
		assertEquals("u1", session.getUserDao().loadAll().get(0).getUserId());
		assertEquals("小明", session.getUserDao().load(user.getId()).getNickName());
	}

	@Test
	public void cacheKeepsTheLatestDataPerKey() {
		CacheUtil.saveCache(RuntimeEnvironment.getApplication(), "venueDetails/otherVenue/1", "{\"a\":1}");
		CacheUtil.saveCache(RuntimeEnvironment.getApplication(), "venueDetails/otherVenue/1", "{\"a\":2}");
		assertEquals("{\"a\":2}", CacheUtil.getCache(RuntimeEnvironment.getApplication(), "venueDetails/otherVenue/1"));
		assertNull(CacheUtil.getCache(RuntimeEnvironment.getApplication(), "venueDetails/otherVenue/2"));
	}

	@Test
	public void searchHistoryIsNewestFirstAndTheStepRowIsRowOne() {
		SearchDao searchDao = session.getSearchDao();
		searchDao.insert(new Search(null, "威尔士", new Date(1000)));
		searchDao.insert(new Search(null, "MOB", new Date(3000)));
		searchDao.insert(new Search(null, "金仕堡", new Date(2000)));
		List<Search> history = searchDao.queryBuilder().orderDesc(SearchDao.Properties.CreateDate).list();
		assertEquals("MOB", history.get(0).getName());
		assertEquals("威尔士", history.get(2).getName());

		SportDao sportDao = session.getSportDao();
		assertNull(sportDao.loadByRowId(1));
		sportDao.insert(new Sport(null, 0, 70, 50, new Date(5000)));
		Sport sport = sportDao.loadByRowId(1);
		sport.setTotalStep(1200);
		sportDao.update(sport);
		session.clear();
		assertEquals(1200, sportDao.loadByRowId(1).getTotalStep());
		assertEquals(new Date(5000), sportDao.loadAll().get(0).getCreateDate());
	}
}
