/*
 * Presents one shared xDSL unit through a single lazily created instance. Start, stop and status
 * calls go straight to StXdslBase. Each data query fetches a fresh list of Bundles from StXdslBase
 * and wraps it in a new Config, PhyParams or ErrorStats object. Each of these types keeps a
 * registry that its named type constants fill as they are constructed. It uses that registry both
 * to read one value and to list, in shuffled order, which types its bundles actually hold.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.xDSL.ConstsXdsl;
import com.ralvivan.support.xDSL.LogXdslBase;
import com.ralvivan.support.xDSL.StXdslBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * stxdsl 的统一访问类，各操作都转交给 StXdslBase 处理
 */
public final class StXdsl
{
	private static final String Tag = "StXdsl";
	private StXdsl()
	{

	}

	/**
	 * Created on the first getInstance call that finds SystemOper available, then returned by
	 * every later call.
	 */
	private static StXdsl mSinglton;

	/**
	 * 
	 * 启动adsl单元
	 * 			
	 * @return	true if success
	 * @throws InterruptedException
	 */
	public synchronized boolean start() throws  InterruptedException
	{
		// Synchronized on this instance, so it shares a monitor with the block in getPhyParams: a
		// start in progress delays a parameter query, and the reverse.
		return StXdslBase.getInstance().start();
	}

	public void stop() {
		StXdslBase.getInstance().stop();
	}

	/**
	 * 是否已激活：仅在运行状态下查询当前配置
	 * @return
	 */
	public boolean isActived()
	{		
		// Condition info is fetched only while the unit is Running; in Stoped or Starting state
		// the answer is false, as it also is when no condition list comes back.
		Config config=StXdslBase.getInstance().getStatus()==StXdslBase.InnerXdslStatus.Running?getConfig():null;
		return null==config?false:config.isActived();	
	}
	
	/**
	 * 	获取当前状态，未知状态按 Stoped 处理
	 * @return
	 */
	public State getState()
	{
		// Any status other than Starting or Running, including null, maps to State.Stoped.
		return State.getStatusByInner(StXdslBase.getInstance().getStatus());
	}
	/**
	 * 
	 * @return null if no info
	 */
	public Config getConfig()
	{
		List< Bundle > list=StXdslBase.getInstance().getInfo(ConstsXdsl.EnumDataKinds.Condtion);
		// Only the first bundle of the condition list is used; a non-null empty list would make
		// get(0) throw IndexOutOfBoundsException.
		return list==null?null:new Config(list.get(0));		
	}
	/**
	 * 	获取物理参数，完成后唤醒在本对象上等待的线程
	 * @return null if no info
	 */
	public PhyParams getPhyParams()
	{		
		// Holding this monitor orders the query against start() and is required by notifyAll
		// below, which throws IllegalMonitorStateException without it.
		synchronized (this) 
		{
			List< Bundle > list=StXdslBase.getInstance().getInfo(ConstsXdsl.EnumDataKinds.Params);
			if (list==null) return null;


			for (Bundle bundle : list)
			{
				// Missing keys print as "null" in this log line rather than failing.
				LogXdslBase.v(Tag,bundle.getString("phy_name")+" "+bundle.getString("phy_up")+" "+bundle.getString("phy_down"));
			}
			
			PhyParams phyParams= new PhyParams(list);
			// Wakes threads waiting on this StXdsl instance, only after the snapshot exists; a
			// null info list returns earlier and wakes nobody.
			notifyAll();
			return phyParams;
		}
	}
	/**
	 * 
	 * @return null if no info
	 */
	public ErrorStats getErrorStats()
	{		
		List< Bundle > list=StXdslBase.getInstance().getInfo(ConstsXdsl.EnumDataKinds.ErrorStatistics);
		return list==null?null:new ErrorStats(list);
	}
	/**
	 *  获取一个本类的实例
	 * @return 	null if SystemOper is unavailable
	 * @throws IllegalStateException
	 */
	public synchronized static StXdsl getInstance() throws IllegalStateException
	{
		// The check runs on every call, so even an existing instance is withheld while
		// SystemOper.getInstance() returns null.
		if (null==SystemOper.getInstance())	return null;
		
		if (null==mSinglton)mSinglton=new StXdsl();
	return mSinglton;
	}
	
	/**
	 * Holds the lookup and shuffle helpers shared by the three snapshot types.
	 */
	private static abstract class DataAbstract
	{
		/**
		 * 在链表中查找第一个匹配的bundle，返回其中 keyTripExpectValues 对应的字符串
		 * 		key不为空时，bundle中key对应的值须与keyTrip相同（两者同为空也算匹配），匹配的第一个bundle即决定结果
		 * 		key为空时，返回第一个含有 keyTripExpectValues 值的bundle中的值
		 * 
		 * @param topIntBundles 以bundle为元素的链表
		 * @param key 用于匹配的关键字，可以为空
		 * @param keyTrip key 对应的期望值，可以为空
		 * @param keyTripExpectValues 要读取的值的关键字
		 * @return null if can't found
		 */
		protected String peekFistStringMatchKeyFromBundles(List< Bundle > topIntBundles, String key, String keyTrip,String keyTripExpectValues)
		{
			// Example: key "phy_name", keyTrip "NameVl_MaxSpeed", keyTripExpectValues "phy_up"
			// skips bundles whose phy_name differs and returns phy_up of the first one named
			// NameVl_MaxSpeed; null bundles are skipped.
			if (null==keyTripExpectValues||null==topIntBundles)	return null;
			for (int i = 0; i <topIntBundles.size(); i++)
			{
				Bundle b=topIntBundles.get(i);
				
				if (null==b)	continue;
				
				if (null!=key)
				{
					String Key_keyTrip=b.getString(key);
					
					// Skips the bundle when exactly one of the stored value and keyTrip is null;
					// both null counts as a match.
					if ((null==Key_keyTrip)^(null==keyTrip)) continue;
					
					if (null!=Key_keyTrip)
						if (!Key_keyTrip.equals(keyTrip))	continue;
					
					// The first matching bundle decides the result even if it lacks
					// keyTripExpectValues, in which case null is returned without trying later
					// bundles.
					return b.getString(keyTripExpectValues);
				}
				else
				{
					String value=b.getString(keyTripExpectValues);
					if (null!=value)	return value;	
				}
			}	
			return null;
		}
		
		/**
		 * Shuffles in place and returns the same array: it makes array.length swap attempts
		 * between two random indices, skipping draws where both indices are equal. Arrays shorter
		 * than two are returned unchanged.
		 */
		protected static <T> T[] disorderArray(T[] array)
		{
			final int lenth=array.length;
			do
			{
				if (null==array||lenth<2) break;
				Random random=new Random();	
				
				T t;
				for (int i = 0; i < array.length;i++)
				{	final int rang1=Math.abs(random.nextInt())%lenth,rang2=Math.abs(random.nextInt())%lenth;	if(rang1 ==rang2)continue; t=array[rang1];array[rang1]=array[rang2];array[rang2]=t;}
			} while (false);
			return array;
		}
	}
	
	public static final class State
	{
		private State()
		{
			
		}
	
		private static State getStatusByInner(StXdslBase.InnerXdslStatus status)
		{
			// Maps by identity; an unrecognised status falls through to Stoped.
			return null==status?Stoped:
				status==StXdslBase.InnerXdslStatus.Stoped?Stoped:
					status==StXdslBase.InnerXdslStatus.Starting?Starting:
						status==StXdslBase.InnerXdslStatus.Running?Running:Stoped;
		}
		
		/**
		 * The three States are compared by reference, since nothing else can construct one.
		 */
		public static final State Stoped=new State();
		public static final State Starting=new State();
		public static final State Running=new State();
	}
	
	public static final class Config extends DataAbstract
	{
		public static final class ConfigType
		{
			/**
			 * Declared before the constants so the list already exists when their constructors
			 * register in it during class initialization.
			 */
			private static final ArrayList< ConfigType > AllTypes=new ArrayList< ConfigType >();
			
			private String mNamesKey;private String getNamesKey()
			{	return mNamesKey;}
			
			private ConfigType(String namesKey)
			{
				mNamesKey=namesKey;
			
				AllTypes.add(this);
			}
			private static ConfigType[] getAllTypes()
			{
				return AllTypes.toArray(new ConfigType[0]);
			}
		
			/**
			 * Key strings come from ConstsXdsl arrays indexed by the ordinal of the matching enum
			 * entry.
			 */
			public static final ConfigType ConnStandard=new ConfigType(ConstsXdsl.ModemParams.Condition.RefinedKeysArray[ConstsXdsl.ModemParams.Condition.RefinedKeysEnum.idConnStandard.ordinal() ]);
			public static final ConfigType OperStatus=new ConfigType(ConstsXdsl.ModemParams.Condition.RefinedKeysArray[ConstsXdsl.ModemParams.Condition.RefinedKeysEnum.idOperStatus.ordinal()]);
			public static final ConfigType ActivedTimes=new ConfigType(ConstsXdsl.ModemParams.Condition.RefinedKeysArrayAdditional[ConstsXdsl.ModemParams.Condition.RefinedKeysEnumAdditional.idActivedTimes.ordinal()]);
			
			/**
			 * Returns the first registered type whose key equals str, or null when none does,
			 * including for a null str.
			 */
			private static ConfigType TypeOf(String str)
			{
				ConfigType r=null;
				for (ConfigType type:getAllTypes())
				{
					if (type.getNamesKey().equals(str))
						return type;
				}
				return r;
			}
		}
		
		public String getData(ConfigType type)
		{
			return	null==mBundle?null:mBundle.getString(type.getNamesKey());
		}
		
		

		public ConfigType[] getAvailableTypes()
		{
			List< ConfigType > rltList=new ArrayList< ConfigType >();
			
			ConfigType tmpType;
			if (null!=mBundle)
				for (String key : mBundle.keySet())
				{
					// Bundle keys that match no registered ConfigType are ignored.
					if (null!=(tmpType=ConfigType.TypeOf(key)))	rltList.add(tmpType);
				}
			
			return disorderArray(rltList.toArray(new ConfigType[0]));
		}
		
		Bundle mBundle;
		private Config(Bundle bundle)
		{
			mBundle=bundle;
		}
		
		private boolean isActived()
		{
			String str=getData(ConfigType.OperStatus);
			// Active means the OperStatus text contains the substring "time"; a missing status
			// counts as inactive.
			return null==str?false:str.contains("time");
		}
	}
	
	public static final class PhyParams extends DataAbstract
	{
		public static final class PhyParamsType
		{
			private static final ArrayList< PhyParamsType > AllTypes=new ArrayList< PhyParamsType >();
			
			private String name;private String getName()
			{	return name;}
			
			private String valuesKey;private String getValuesKey()
			{	return valuesKey;}
			
			private PhyParamsType(String name, String valuesKey)
			{
				this.name=name;
				this.valuesKey=valuesKey;
				
				AllTypes.add(this);
			}
			
			private static PhyParamsType[] getAllTypes()
			{
				return AllTypes.toArray(new PhyParamsType[0]);
			}
			
			/**
			 * Example: a bundle whose phy_name is "NameVl_SnrMargin" yields SNRMarginUp and
			 * SNRMarginDw; a missing, null or unknown phy_name yields an empty array.
			 */
			private static PhyParamsType[] TypeOf(Bundle bundle)
			{
				ArrayList< PhyParamsType> rltList=new ArrayList< StXdsl.PhyParams.PhyParamsType >();
				
				String str=null;
				PhyParamsType[] allValues=null;
				if (null!=bundle&&bundle.containsKey(getNamesKey()))
				{				
					if (null!=(str=bundle.getString(getNamesKey())))
					{
						allValues=PhyParamsType.getAllTypes();
						
						for (int i = 0; i < allValues.length; i++)
						{
							if (allValues[i].getName().equals(str))
								rltList.add(allValues[i]);
						}
					}
				}
				
				return rltList.toArray(new PhyParamsType[0]);
			}
			
			private static String getNamesKey()
			{
				return "phy_name";
			}
			
			/**
			 * Each name is registered twice, once per value key, so one bundle maps to both its up
			 * and down types.
			 */
			public static final PhyParamsType FastChannelRateUp=new PhyParamsType("NameVl_FastChannelRate","phy_up"); 	
			public static final PhyParamsType FastChannelRateDw=new PhyParamsType("NameVl_FastChannelRate","phy_down"); 
			
			public static final PhyParamsType InterleavedRateUp=new PhyParamsType("NameVl_InterleavedRate","phy_up"); 				
			public static final PhyParamsType InterleavedRateDw=new PhyParamsType("NameVl_InterleavedRate","phy_down"); 				
		
			public static final PhyParamsType MaxSpeedUp=new PhyParamsType("NameVl_MaxSpeed","phy_up");				
			public static final PhyParamsType MaxSpeedDw=new PhyParamsType("NameVl_MaxSpeed","phy_down");				
		
			public static final PhyParamsType SNRMarginUp=new PhyParamsType("NameVl_SnrMargin","phy_up"); 				
			public static final PhyParamsType SNRMarginDw=new PhyParamsType("NameVl_SnrMargin","phy_down"); 				
		
			public static final PhyParamsType LineAttnUp=new PhyParamsType("NameVl_LineAttn","phy_up"); 			
			public static final PhyParamsType LineAttnDw=new PhyParamsType("NameVl_LineAttn","phy_down"); 			
		
			public static final PhyParamsType TxPowerUp=new PhyParamsType("NameVl_TxPower","phy_up"); 				
			public static final PhyParamsType TxPowerDw=new PhyParamsType("NameVl_TxPower","phy_down"); 	
		}
		
		public String getData(PhyParamsType type)
		{	
			// Reads the value key of the first bundle whose phy_name equals the type's name, e.g.
			// LineAttnDw returns phy_down of the "NameVl_LineAttn" bundle.
			return peekFistStringMatchKeyFromBundles(mBundles, PhyParamsType.getNamesKey(), type.getName(), type.getValuesKey());
		}

		
		public PhyParamsType[] getAvailableTypes()
		{
			List< PhyParamsType > rltList=new ArrayList< PhyParamsType >();
			
			if (null!=mBundles)
				for (Bundle bundle:mBundles)
				{
					// Each bundle adds zero, one or two types, in registry order before the final
					// shuffle.
					PhyParamsType[] phyParamsTypes=PhyParamsType.TypeOf(bundle);
					
					if (null!=phyParamsTypes) 
						for (int i = 0; i < phyParamsTypes.length; i++)
						{
							rltList.add(phyParamsTypes[i]);
						}
				}
			return disorderArray(rltList.toArray(new PhyParamsType[0]));
		}
		
		List< Bundle > mBundles;
		private PhyParams(List< Bundle > bundles)
		{
			mBundles=bundles;
		}
	}
	
	public static final class ErrorStats  extends DataAbstract
	{
		public static final class ErrorStatsType
		{
			private static final ArrayList< ErrorStatsType > AllTypes=new ArrayList< ErrorStatsType >();
			
			
			private String name;private String getName()
			{	return name;}

			private String valuesKey;private String getValuesKey()
			{	return valuesKey;}
			
			private ErrorStatsType(String name, String valuesKey)
			{
				this.name=name;
				this.valuesKey=valuesKey;
				
				AllTypes.add(this);
			}
			
			private  static   ErrorStatsType[] getAllValues()
			{
				return AllTypes.toArray(new ErrorStatsType[0]);
			}
			
			private static ErrorStatsType[] TypeOf(Bundle bundle)
			{
				ArrayList< ErrorStatsType> rltList=new ArrayList< StXdsl.ErrorStats.ErrorStatsType>();
				
				String str=null;
				ErrorStatsType[] allValues=null;
				if (null!=bundle&&bundle.containsKey(getNamesKey()))
				{
					if (null!=(str=bundle.getString(getNamesKey())))
					{
						allValues=ErrorStatsType.getAllValues();
						
						for (int i = 0; i < allValues.length; i++)
						{
							if (allValues[i].getName().equals(str))
								rltList.add(allValues[i]);
						}
					}
				}
				
				return rltList.toArray(new ErrorStatsType[0]);
			}
			
			private static String getNamesKey()
			{
				return "phy_name";
			}
			
			public static final ErrorStatsType CrcUp=new ErrorStatsType("NameVl_CRC","phy_up"); 	
			public static final ErrorStatsType CrcDw=new ErrorStatsType("NameVl_CRC","phy_down"); 
			
			public static final ErrorStatsType HecUp=new ErrorStatsType("NameVl_HEC","phy_up"); 				
			public static final ErrorStatsType HecDw=new ErrorStatsType("NameVl_HEC","phy_down"); 				
		
			public static final ErrorStatsType FecUp=new ErrorStatsType("NameVl_FEC","phy_up");				
			public static final ErrorStatsType FecDw=new ErrorStatsType("NameVl_FEC","phy_down");				
		
			public static final ErrorStatsType NcdUp=new ErrorStatsType("NameVl_NCD","phy_up"); 				
			public static final ErrorStatsType NcdDw=new ErrorStatsType("NameVl_NCD","phy_down"); 				
		
			/**
			 * "NameVl_OCD" has only this down constant, so an OCD bundle contributes a single
			 * available type.
			 */
			public static final ErrorStatsType OcdDw=new ErrorStatsType("NameVl_OCD","phy_down"); 			
			
			public static final ErrorStatsType SFErrUp=new ErrorStatsType("NameVl_SFERR","phy_up"); 				
			public static final ErrorStatsType SFErrDw=new ErrorStatsType("NameVl_SFERR","phy_down"); 				
		}
		
		public String getData(ErrorStatsType type) 
		{	return peekFistStringMatchKeyFromBundles(mBundles, ErrorStatsType.getNamesKey(), type.getName(), type.getValuesKey());}
		public ErrorStatsType[] getAvailableTypes()
		{
			List< ErrorStatsType > rltList=new ArrayList< StXdsl.ErrorStats.ErrorStatsType >();
			
			if (null!=mBundles)
				for (Bundle bundle:mBundles)
				{
					ErrorStatsType[] errorStatesType=ErrorStatsType.TypeOf(bundle);
					
					if (null!=errorStatesType) 
						for (int i = 0; i < errorStatesType.length; i++)
						{
							rltList.add(errorStatesType[i]);
						}
				}
			return disorderArray(rltList.toArray(new ErrorStatsType[0]));
		}
		
		List<Bundle > mBundles;
		private ErrorStats(List<Bundle > bundles)
		{
			mBundles=bundles;
		}
	}
}
