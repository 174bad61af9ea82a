/*
 * Keeps local lookup tables in step with the server. The table versions stored in DataCode are
 * posted to "version/synchUpdate", and each returned table that is missing locally or has a higher
 * version is rebuilt. getInstance must run first, because it sets the static context that the task
 * and every sync method read. startSync runs SyncTask, whose background step calls getSyncData;
 * the static isRunning flag stops runs from overlapping. Every per-table method turns the response
 * detail into a typed list, deletes all local rows, inserts the new ones in a transaction, and
 * then replaces that table's DataCode row with the new version.
 */
package com.zenbetra.member;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.dao.Area;
import com.zenbetra.member.dao.AreaBusiness;
import com.zenbetra.member.dao.AreaBusinessDao;
import com.zenbetra.member.dao.AreaDao;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.DataCode;
import com.zenbetra.member.dao.DataCodeDao;
import com.zenbetra.member.dao.HealthBank;
import com.zenbetra.member.dao.HealthBankDao;
import com.zenbetra.member.dao.Interest;
import com.zenbetra.member.dao.InterestDao;
import com.zenbetra.member.dao.SupportProject;
import com.zenbetra.member.dao.SupportProjectDao;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueArea;
import com.zenbetra.member.dao.VenueAreaDao;
import com.zenbetra.member.dao.VenueClass;
import com.zenbetra.member.dao.VenueClassDao;
import com.zenbetra.member.dao.VenueClassify;
import com.zenbetra.member.dao.VenueClassifyDao;
import com.zenbetra.member.dao.VenueDao;
import com.zenbetra.member.msg.AreaDTO;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.SynchUpdateResponse;
import com.zenbetra.member.msg.VenueDTO;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MapUtil;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DataSyncUtil {
	/**
	 * Single shared instance, created lazily under the class lock in getInstance.
	 */
	private static DataSyncUtil mInstance;
	/**
	 * Stored as the application context rather than the caller's context, so a passed-in Activity
	 * is not retained; every getInstance call overwrites it.
	 */
	private static Context mContext;
	private MyLogger mLog = MyLogger.getLogger("AsyncImageLoader");
	/**
	 * Static and shared by startSync and SyncTask: true from the start of a run until
	 * onPostExecute, so startSync calls made in between do nothing.
	 */
	private static boolean isRunning = false;

	/**
	 * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
	 * the second test inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static DataSyncUtil getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			synchronized (DataSyncUtil.class) {
				if (mInstance == null) {
					mInstance = new DataSyncUtil();
				}
			}
		}

		return mInstance;
	}

	/**
	 * The flag is set before execute, so a second call made before onPreExecute runs already sees
	 * true and returns; the empty-string argument is ignored by doInBackground.
	 */
	public void startSync() {
		if (!isRunning) {
			isRunning = true;
			mLog.i("zz startSync");
			SyncTask task = new SyncTask();
			task.execute("");
		}
	}

	/**
	 * Raw AsyncTask: doInBackground runs off the main thread, while onPreExecute and onPostExecute
	 * run on it.
	 */
	private class SyncTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			isRunning = true;
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// With no network nothing is sent and nothing changes, and onPostExecute still clears
			// the flag, so a later startSync can try again.
			boolean bNet = NetUtil.isNetworkAvaiable(mContext);
			if (bNet) {
				getSyncData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cleared after every run, whether or not any table changed, which lets the next
			// startSync start a new task.
			isRunning = false;
			super.onPostExecute(result);
		}

	}

	/**
	 * Compares versions as floats and returns true only when both strings are non-empty, both
	 * parse, and ver is greater; empty or non-numeric input gives false, so the table is not
	 * refreshed. Example: old "1.2" and ver "1.10" parse to 1.2 and 1.1, so the result is false.
	 */
	private boolean isNewVer(String old, String ver) {
		boolean bNew = false;
		if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(old)) {
			float newVer = 0;
			try {
				newVer = Float.parseFloat(ver);
				float oldVer = Float.parseFloat(old);
				if (newVer > oldVer) {
					bNew = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
		return bNew;
	}

	/**
	 * Left false: while true, a table whose local row count equals the incoming list size is
	 * skipped even if its contents differ, and its stored version stays old.
	 */
	private boolean testFlag = false;

	/**
	 * 场馆分类
	 */
	private void syncVenueClassify(SynchUpdateResponse vo) {
		if (vo != null) {
			if (vo.getDetail() != null) {
				try {
					Gson gson = new Gson();
					// The detail arrives as an already built object; it is written back out to
					// JSON so that JsonBeanTrans can rebuild it as the typed list.
					String json = gson.toJson(vo.getDetail());
					List<VenueClassify> list = (List) JsonBeanTrans.json2bean(json, new TypeToken<List<VenueClassify>>() {
					}.getType());
					// A null or empty list leaves the table and its DataCode row untouched, so the
					// same table is offered again on the next run.
					if (list != null && list.size() != 0) {
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						VenueClassifyDao dao = daoSession.getVenueClassifyDao();
						if (testFlag && dao.count() == list.size()) {
							return;
						}
						// If a later step throws, the catch below leaves the table as it is at
						// that point and the DataCode row is not replaced, so the next run retries
						// this table.
						dao.deleteAll();
						mLog.d("zz update VenueClassify start." + dao.count());
						int len = list.size();
						VenueClassify[] classifys = new VenueClassify[len];
						for (int i = 0; i < len; i++) {
							VenueClassify vc = list.get(i);
							// A new entity is built from the listed fields with null as its first
							// argument, instead of the parsed object being inserted.
							classifys[i] = new VenueClassify(null, vc.getVcId(), vc.getVcName(), vc.getImgUrl(),
									vc.getLocalUrl());
						}
						dao.insertInTx(classifys);

						if (vo != null) {
							DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
							// Deleting by table code before inserting keeps one DataCode row per
							// code; getSyncData reads that row later as the local version.
							dataCodeDao.deleteByKey(vo.getTableCode());
							DataCode dc = new DataCode();
							dc.setTableCode(vo.getTableCode());
							dc.setTableName(vo.getTableName());
							dc.setTableVersion(vo.getTableVersion());
							dc.setUpdateTime(vo.getUpdateTime());
							dataCodeDao.insert(dc);
						}
						mLog.d("zz update VenueClassify finished." + dao.count());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 更新区域商区
	 * 
	 * @param dao
	 * @param aId
	 * @param list
	 */
	private void initAreaBusinessDb(AreaBusinessDao dao, String aId, List<AreaBusiness> list) {
		// Each business row gets the parent area id aId, which links it to that area; a null or
		// empty list inserts nothing.
		if (dao != null && list != null) {
			int len = list.size();
			if (len != 0) {
				AreaBusiness[] items = new AreaBusiness[len];
				for (int i = 0; i < len; i++) {
					AreaBusiness ab = list.get(i);
					items[i] = new AreaBusiness(ab.getAbId(), ab.getBaName(), aId);
				}
				dao.insertInTx(items);
			}
		}
	}

	/**
	 * 同步区域、商区
	 * 
	 * @param vo
	 */
	private void syncVenueArea(SynchUpdateResponse vo) {
		if (vo != null) {
			if (vo.getDetail() != null) {
				try {
					Gson gson = new Gson();
					String json = gson.toJson(vo.getDetail());
					List<AreaDTO> list = (List) JsonBeanTrans.json2bean(json, new TypeToken<List<AreaDTO>>() {
					}.getType());
					if (list != null && list.size() != 0) {
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						AreaDao dao = daoSession.getAreaDao();
						AreaBusinessDao areaBusinessDao = daoSession.getAreaBusinessDao();
						if (testFlag && dao.count() == list.size()) {
							return;
						}
						// Businesses are cleared together with areas, because every business row
						// is rebuilt from its area's abList in the loop below.
						dao.deleteAll();
						areaBusinessDao.deleteAll();
						int len = list.size();
						Area[] areas = new Area[len];
						for (int i = 0; i < len; i++) {
							AreaDTO areaDto = list.get(i);
							areas[i] = new Area(areaDto.getAreaId(), areaDto.getAreaName(), areaDto.getAreaAll());
							// Each area's businesses are inserted in their own transaction inside
							// the loop, before the areas themselves are inserted after it.
							initAreaBusinessDb(areaBusinessDao, areaDto.getAreaId(), areaDto.getAbList());
						}
						mLog.d("zz update AreaBusiness finished." + areaBusinessDao.count());
						dao.insertInTx(areas);
						mLog.d("zz update Area finished." + dao.count());
						if (vo != null) {
							DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
							dataCodeDao.deleteByKey(vo.getTableCode());
							DataCode dc = new DataCode();
							dc.setTableCode(vo.getTableCode());
							dc.setTableName(vo.getTableName());
							dc.setTableVersion(vo.getTableVersion());
							dc.setUpdateTime(vo.getUpdateTime());
							dataCodeDao.insert(dc);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 更新场馆所在区域
	 * 
	 * @param dao
	 * @param vId
	 * @param list
	 */
	private void initVenueAreaDb(VenueAreaDao dao, String vId, List<String> list) {
		// Each string s in the list becomes one row (null, s, vId) tied to venue vId; a null or
		// empty list inserts nothing.
		if (dao != null && list != null) {
			int len = list.size();
			if (len != 0) {
				VenueArea[] items = new VenueArea[len];
				for (int i = 0; i < len; i++) {
					String s = list.get(i);
					items[i] = new VenueArea(null, s, vId);
				}
				dao.insertInTx(items);
			}
		}
	}

	/**
	 * 更新场馆分类信息
	 * 
	 * @param dao
	 * @param vId
	 * @param list
	 */
	private void initVenueClassDb(VenueClassDao dao, String vId, List<String> list) {
		// Same shape as initVenueAreaDb: one row (null, s, vId) per string, and nothing for a null
		// or empty list.
		if (dao != null && list != null) {
			int len = list.size();
			if (len != 0) {
				VenueClass[] items = new VenueClass[len];
				for (int i = 0; i < len; i++) {
					String s = list.get(i);
					items[i] = new VenueClass(null, s, vId);
				}
				dao.insertInTx(items);
			}
		}
	}

	/**
	 * 同步场馆
	 * 
	 * @param vo
	 */
	private void syncVenue(SynchUpdateResponse vo) {
		if (vo != null) {
			if (vo.getDetail() != null) {
				try {
					Gson gson = new Gson();
					String json = gson.toJson(vo.getDetail());
					List<VenueDTO> list = (List) JsonBeanTrans.json2bean(json, new TypeToken<List<VenueDTO>>() {
					}.getType());
					if (list != null && list.size() != 0) {
						// The application object supplies the current latitude and longitude,
						// which are used to work out each venue's stored distance.
						MyApplication app = (MyApplication) mContext.getApplicationContext();
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						VenueAreaDao venueAreaDao = daoSession.getVenueAreaDao();
						VenueClassDao venueClassDao = daoSession.getVenueClassDao();
						VenueDao venueDao = daoSession.getVenueDao();

						if (testFlag && venueDao.count() == list.size()) {
							return;
						}
						// All three tables are cleared together, because the area and class link
						// rows are rebuilt from each venue's vaList and vcList in the loop.
						venueAreaDao.deleteAll();
						venueClassDao.deleteAll();
						venueDao.deleteAll();

						int len = list.size();
						Venue[] venues = new Venue[len];
						for (int i = 0; i < len; i++) {
							VenueDTO venueDto = list.get(i);
							Integer pop = 0;
							// Empty or non-numeric fields default to 0, so one such value does not
							// end this table's sync after the deletes.
							if (!TextUtils.isEmpty(venueDto.getPop())) {
								try {
									pop = Integer.parseInt(venueDto.getPop());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							Integer evaluate = 0;
							if (!TextUtils.isEmpty(venueDto.getEvaluate())) {
								try {
									evaluate = Integer.parseInt(venueDto.getEvaluate());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							Integer price = 0;
							if (!TextUtils.isEmpty(venueDto.getAveragePrice())) {
								try {
									price = Integer.parseInt(venueDto.getAveragePrice());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							// Missing or non-numeric coordinates default to 0.0, and the distance is
							// then computed from that point.
							Double latitude = 0.0;
							if (!TextUtils.isEmpty(venueDto.getLatitude())) {
								try {
									latitude = Double.parseDouble(venueDto.getLatitude());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							Double longitude = 0.0;
							if (!TextUtils.isEmpty(venueDto.getLongitude())) {
								try {
									longitude = Double.parseDouble(venueDto.getLongitude());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}

							// The distance runs from the venue to the application's coordinates at
							// sync time and is stored with those coordinates; it changes only when
							// the venue table is synced again.
							double dis = MapUtil.getDistance(latitude, longitude, app.getLatitude(), app.getLongitude());
							venues[i] = new Venue(venueDto.getVenueId(), venueDto.getVenueName(), venueDto.getVenueAddress(),
									venueDto.getVenuePhone(), venueDto.getVenuePicUrl(), pop, evaluate, price, latitude, longitude,
									app.getLatitude(), app.getLongitude(), dis);
							// Link rows are inserted for each venue inside the loop, while the
							// venues themselves go in as one transaction after it.
							initVenueAreaDb(venueAreaDao, venueDto.getVenueId(), venueDto.getVaList());
							initVenueClassDb(venueClassDao, venueDto.getVenueId(), venueDto.getVcList());
						}
						venueDao.insertInTx(venues);
						if (vo != null) {
							DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
							dataCodeDao.deleteByKey(vo.getTableCode());
							DataCode dc = new DataCode();
							dc.setTableCode(vo.getTableCode());
							dc.setTableName(vo.getTableName());
							dc.setTableVersion(vo.getTableVersion());
							dc.setUpdateTime(vo.getUpdateTime());
							dataCodeDao.insert(dc);
						}
						mLog.d("zz update VenueArea finished." + venueAreaDao.count());
						mLog.d("zz update VenueClass finished." + venueClassDao.count());
						mLog.d("zz update Venue finished." + venueDao.count());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 同步兴趣爱好
	 * 
	 * @param vo
	 */
	private void syncInterest(SynchUpdateResponse vo) {
		if (vo != null) {
			if (vo.getDetail() != null) {
				try {
					Gson gson = new Gson();
					String json = gson.toJson(vo.getDetail());
					List<Interest> list = (List) JsonBeanTrans.json2bean(json, new TypeToken<List<Interest>>() {
					}.getType());
					if (list != null && list.size() != 0) {
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						InterestDao dao = daoSession.getInterestDao();
						if (testFlag && dao.count() == list.size()) {
							return;
						}
						dao.deleteAll();
						int len = list.size();
						Interest[] items = new Interest[len];
						for (int i = 0; i < len; i++) {
							Interest vc = list.get(i);
							// Server ids are copied as given into the new entities.
							items[i] = new Interest(vc.getInterestDataId(), vc.getCode(), vc.getValue());
						}
						dao.insertInTx(items);

						if (vo != null) {
							DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
							dataCodeDao.deleteByKey(vo.getTableCode());
							DataCode dc = new DataCode();
							dc.setTableCode(vo.getTableCode());
							dc.setTableName(vo.getTableName());
							dc.setTableVersion(vo.getTableVersion());
							dc.setUpdateTime(vo.getUpdateTime());
							dataCodeDao.insert(dc);
						}
						mLog.d("zz update Interest finished." + dao.count());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void syncHealthBank(SynchUpdateResponse vo) {
		if (vo != null) {
			if (vo.getDetail() != null) {
				try {
					Gson gson = new Gson();
					String json = gson.toJson(vo.getDetail());
					List<HealthBank> list = (List) JsonBeanTrans.json2bean(json, new TypeToken<List<HealthBank>>() {
					}.getType());
					if (list != null && list.size() != 0) {
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						HealthBankDao dao = daoSession.getHealthBankDao();
						if (testFlag && dao.count() == list.size()) {
							return;
						}
						dao.deleteAll();
						// The parsed objects are inserted directly, without being copied into new
						// entities.
						dao.insertInTx(list);

						if (vo != null) {
							DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
							dataCodeDao.deleteByKey(vo.getTableCode());
							DataCode dc = new DataCode();
							dc.setTableCode(vo.getTableCode());
							dc.setTableName(vo.getTableName());
							dc.setTableVersion(vo.getTableVersion());
							dc.setUpdateTime(vo.getUpdateTime());
							dataCodeDao.insert(dc);
						}
						dao.loadAll();
						mLog.d("zz update HealthBank finished." + dao.count());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void syncProject(SynchUpdateResponse vo) {
		if (vo != null) {
			if (vo.getDetail() != null) {
				try {
					Gson gson = new Gson();
					String json = gson.toJson(vo.getDetail());
					List<SupportProject> list = (List) JsonBeanTrans.json2bean(json, new TypeToken<List<SupportProject>>() {
					}.getType());
					if (list != null && list.size() != 0) {
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						SupportProjectDao dao = daoSession.getSupportProjectDao();
						if (testFlag && dao.count() == list.size()) {
							return;
						}
						dao.deleteAll();
						// As in syncHealthBank, the parsed list goes in as it is, in one
						// transaction.
						dao.insertInTx(list);
						if (vo != null) {
							DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
							dataCodeDao.deleteByKey(vo.getTableCode());
							DataCode dc = new DataCode();
							dc.setTableCode(vo.getTableCode());
							dc.setTableName(vo.getTableName());
							dc.setTableVersion(vo.getTableVersion());
							dc.setUpdateTime(vo.getUpdateTime());
							dataCodeDao.insert(dc);
						}
						mLog.d("zz update SupportProject finished." + dao.count());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the task's background thread, since it makes a blocking network call and database
	 * writes.
	 */
	private void getSyncData() {
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		DataCodeDao dataCodeDao = daoSession.getDataCodeDao();
		// Every stored table code with its version, sent to the server as the current local state.
		List<DataCode> list = dataCodeDao.loadAll();

		// With no stored codes, six seed codes at version "0" are sent instead; these seeds are
		// not saved here, since a DataCode row is written only after its table syncs.
		if (list == null || list.size() == 0) {
			list = new ArrayList<DataCode>();
			DataCode venueClassifyCode = new DataCode();
			venueClassifyCode.setTableCode("CGFL");
			venueClassifyCode.setTableName("场馆分类");
			venueClassifyCode.setTableVersion("0");
			list.add(venueClassifyCode);

			DataCode areaCode = new DataCode();
			areaCode.setTableCode("QYSQ");
			areaCode.setTableName("区域商区");
			areaCode.setTableVersion("0");
			list.add(areaCode);

			DataCode venueCode = new DataCode();
			venueCode.setTableCode("CG");
			venueCode.setTableName("场馆");
			venueCode.setTableVersion("0");
			list.add(venueCode);

			DataCode interestCode = new DataCode();
			interestCode.setTableCode("XQAH");
			interestCode.setTableName("兴趣爱好");
			interestCode.setTableVersion("0");
			list.add(interestCode);

			DataCode healthBankCode = new DataCode();
			healthBankCode.setTableCode("JKYH");
			healthBankCode.setTableName("健康银行");
			healthBankCode.setTableVersion("0");
			list.add(healthBankCode);

			DataCode projectCode = new DataCode();
			projectCode.setTableCode("XM");
			projectCode.setTableName("项目");
			projectCode.setTableVersion("0");
			list.add(projectCode);
		} else {
			for (DataCode dc : list) {
				mLog.i("zz DataCode=" + dc.getTableCode() + " " + dc.getTableVersion() + " " + dc.getTableName());
			}
		}

		// An empty or null reply ends the run, leaving every table unchanged.
		String res = HttpUtil.getInstance().sendPost(mContext, "version/synchUpdate", list, false);
		if (!TextUtils.isEmpty(res)) {
			try {
				ResultMessage<List<SynchUpdateResponse>> msg = (ResultMessage) JsonBeanTrans.json2bean(res,
						new TypeToken<ResultMessage<List<SynchUpdateResponse>>>() {
						}.getType());

				if (msg != null && msg.getData() != null) {
					List<SynchUpdateResponse> responses = msg.getData();
					// Codes other than the six handled below are ignored.
					for (SynchUpdateResponse vo : responses) {
						// a fresh builder per code, since where() conditions accumulate
						QueryBuilder<DataCode> qb = dataCodeDao.queryBuilder();
						mLog.i("zz newCode=" + vo.getTableCode());
						if ("CGFL".equals(vo.getTableCode())) {
							List<DataCode> stored = qb.where(DataCodeDao.Properties.TableCode.eq("CGFL")).list();
							// With no stored row the table is synced whatever its version;
							// otherwise only when isNewVer finds the server version higher.
							// Example: stored "2" and server "3" syncs, while server "2" skips.
							if (stored == null || stored.size() < 1) {
								syncVenueClassify(vo);
							} else {
								if (isNewVer(stored.get(0).getTableVersion(), vo.getTableVersion())) {
									syncVenueClassify(vo);
								}
							}
						} else if ("QYSQ".equals(vo.getTableCode())) {
							List<DataCode> stored = qb.where(DataCodeDao.Properties.TableCode.eq("QYSQ")).list();
							if (stored == null || stored.size() < 1) {
								syncVenueArea(vo);
							} else {
								if (isNewVer(stored.get(0).getTableVersion(), vo.getTableVersion())) {
									syncVenueArea(vo);
								}
							}
						} else if ("CG".equals(vo.getTableCode())) {
							List<DataCode> stored = qb.where(DataCodeDao.Properties.TableCode.eq("CG")).list();
							if (stored == null || stored.size() < 1) {
								syncVenue(vo);
							} else {
								if (isNewVer(stored.get(0).getTableVersion(), vo.getTableVersion())) {
									syncVenue(vo);
								}
							}
						} else if ("XQAH".equals(vo.getTableCode())) {
							List<DataCode> stored = qb.where(DataCodeDao.Properties.TableCode.eq("XQAH")).list();
							if (stored == null || stored.size() < 1) {
								syncInterest(vo);
							} else {
								if (isNewVer(stored.get(0).getTableVersion(), vo.getTableVersion())) {
									syncInterest(vo);
								}
							}
						} else if ("JKYH".equals(vo.getTableCode())) {
							List<DataCode> stored = qb.where(DataCodeDao.Properties.TableCode.eq("JKYH")).list();
							if (stored == null || stored.size() < 1) {
								syncHealthBank(vo);
							} else {
								if (isNewVer(stored.get(0).getTableVersion(), vo.getTableVersion())) {
									syncHealthBank(vo);
								}
							}
						} else if ("XM".equals(vo.getTableCode())) {
							List<DataCode> stored = qb.where(DataCodeDao.Properties.TableCode.eq("XM")).list();
							if (stored == null || stored.size() < 1) {
								syncProject(vo);
							} else {
								if (isNewVer(stored.get(0).getTableVersion(), vo.getTableVersion())) {
									syncProject(vo);
								}
							}
						}
					}
				}

			} catch (Exception e) {
				// Each sync method catches its own exceptions, so one failing table does not stop
				// the rest; this catch covers failures in parsing the reply and in the version
				// lookups.
				e.printStackTrace();
			}
		}
	}
}
