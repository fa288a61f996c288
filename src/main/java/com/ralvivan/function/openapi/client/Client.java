/*
 * Answers XML requests that name a command inside a CALL_METHOD element by running a device test
 * (xDSL line parameters, optical power at 1490 nm, or a barcode scan) and returning a GBK-declared
 * XML reply string. executeXML pulls the command out with XmlOpers.getCmd, refuses to go on when
 * no SystemOper instance exists, and then routes the request to the shared static Xdsl object or
 * to the synchronized PON and barcode helpers. Each path ends in either a RESULTS reply or an
 * error reply whose code and reason come from ErrorInfo. The Xdsl object outlives single requests,
 * so its two buffers keep readings from earlier calls, and those readings feed later replies and
 * activation checks.
 */
package com.ralvivan.function.openapi.client;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.openapi.StPonTest;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.xDSL.ConstsXdsl;
import com.ralvivan.support.xDSL.StXdslBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Client 
{
	/**
	 * Pairs each numeric RESULTCODE with its REASON text: Success is 0 and the failures run from
	 * -1 to -8, and these codes and texts are what callers receive in the error replies.
	 */
	private enum ErrorInfo
	{
		Success(0,"成功"),
		UnknownCmd(-1,"unknown Cmd to excute"),
		BarcodeCantBeFound(-2,"Barcode Cann't be found"),
		CantMeasureOP(-3,"Cann't Messure Optical Power"),
		DslDataReadFail(-4,"xDSL数据读取失败"),
		DslHavntActived(-5,"DSL线路未激活"),
		UnknownPlatform(-6,"unknown platform,please update interface Jar"),
		OperationBeenCancelled(-7,"操作被取消"),
		InnerError(-8,"内部错误");
		
		int errorId;
		String errorMessage;
		
		private ErrorInfo(int errorId, String errorMessage)
		{
			this.errorId = errorId;
			this.errorMessage = errorMessage;
		}
		
		public int getErrorId()
		{
			return this.errorId;
		}
		
		public String getErrorMessage()
		{
			return this.errorMessage;
		}
		
	}
	
	private static final String TAG = "com.ralvivan.function.openapi.Client";
	

	/**
	 * Created when the class loads and shared by every request, so the buffers inside it keep
	 * values between calls; the null context is ignored by the Xdsl constructor.
	 */
	private static Xdsl mXdsl =new Xdsl(null);
	public final static String CONST_CLIENTNAME="standerd";
	public final static String CONST_CLIENTVERSION="1.0";
	
	/**
	 * Builds the reply in three steps: extract the command, check the platform, then compare the
	 * command exactly against the four CONST_Cmd names. For example, a request with "<CALL_METHOD>
	 * getScanner </CALL_METHOD>" is trimmed to "getScanner" and goes to executeXMLBarcode. Any
	 * other text, including an empty name, gets a -1 reply whose SERVICE_NAME echoes that text.
	 */
	public static String executeXML(String Xml_request)
	{
		String sResult="";
		/*
		 * 获得输入xml中的动作名称
		 */
		String sCmd =XmlOpers.getCmd(Xml_request);
		// A request with no usable CALL_METHOD element still produces a reply, because the command
		// becomes "unknown cmd" and then falls into the UnknownCmd branch.
		if(sCmd ==null)
			sCmd="unknown cmd";
		sCmd=sCmd.trim();
		// The platform check runs before dispatch, so without a SystemOper instance every request,
		// even an unknown command, gets code -6 and no device is touched.
		if(SystemOper.getInstance()==null)
			return XmlOpers.getErrorXml(sCmd, Client.ErrorInfo.UnknownPlatform.getErrorId(), Client.ErrorInfo.UnknownPlatform.getErrorMessage());
			
		// getADSLRate takes the StXdsl and DataBuffer2 path (executeXML2), and a missing shared
		// instance is recreated first.
		if(sCmd.equals(CONST_Cmd_getADSLRate))
		{
			if(mXdsl==null)
				mXdsl=new Xdsl(null);
			sResult=mXdsl.executeXML2(sCmd);
			Log.e(TAG,"executeXML2:"+sResult);
		}
		else if(sCmd.equals(CONST_Cmd_closeADSLRate))
		{
			// Closing goes through excuteXML, whose close branch stops the StXdslBase subject and
			// replies with code 0.
			sResult=mXdsl.excuteXML(sCmd);
		}
		else if(sCmd.equals(CONST_Cmd_getLightData))
		{
			sResult=executeXMLPon(sCmd);
		}
		else if(sCmd.equals(CONST_Cmd_getScanner))
		{
			sResult=executeXMLBarcode(sCmd);
		}
		else{
			sResult=XmlOpers.getErrorXml(sCmd,ErrorInfo.UnknownCmd.getErrorId(),ErrorInfo.UnknownCmd.getErrorMessage());
		}		
		return sResult;
	}
	/**
	 * The command names are matched case-sensitively after trimming, so a request must use exactly
	 * these spellings.
	 */
	public final static String CONST_Cmd_getADSLRate="getADSLRate";
	public final static String CONST_Cmd_closeADSLRate="closeADSLRate";
	public final static String CONST_Cmd_getLightData="getLightData";// pon
	public final static String CONST_Cmd_getScanner="getScanner";
	/**
	 * Static synchronized, so it shares the Client class lock with executeXMLPon, and a barcode
	 * scan and an optical power read never run at the same time. A missing scanner, an interrupted
	 * scan or a null scan result all lead to the -2 reply.
	 */
	private static synchronized String executeXMLBarcode(String sCmd )
	{
		String sResult="";
		String sBarcode = null;
		try
		{
			// A device without a scanner has no instance: nothing is read.
			StBarcodeScanner scanner = StBarcodeScanner.getInstance();
			if (scanner != null)
				sBarcode = scanner.scan();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			// Restores the interrupt flag so that callers can see the cancellation; since no
			// barcode was read, the reply becomes BarcodeCantBeFound.
			Thread.currentThread().interrupt();
		}
		if(sBarcode==null)
			sResult=XmlOpers.getErrorXml(sCmd, ErrorInfo.BarcodeCantBeFound.getErrorId(), ErrorInfo.BarcodeCantBeFound.getErrorMessage());
		else
			sResult=XmlOpers.getBarcodeXml(sBarcode);
		return sResult;
	}
/**
 * Makes up to five attempts to start the meter at 1490 nm and read the power. A reading counts
 * only when it is reported for that same wavelength. The value is formatted with two decimals and
 * an English locale so the decimal mark is always '.', for example -18.456 becomes "-18.46dBm".
 * The meter is stopped afterwards whatever the outcome.
 */
private static  synchronized String executeXMLPon(String sCmd ) 
{
		String sResultPower =null;
		int iFailTimes = 0;

		try
		{
			// A failed start, a null reading or a reading at another wavelength each count as one
			// failure; after five failures sResultPower is still null and the reply is code -3.
			while (iFailTimes < 5)
			{
				if (StPonTest.getInstance().start(StPonTest.WaveLength.WL1490nm))
				{
					StPonTest.OpticalPower op = StPonTest.getInstance().getPower();
					if (op != null && op.getWaveLenth() == StPonTest.WaveLength.WL1490nm)
					{
						sResultPower = String.format(Locale.ENGLISH, "%.2fdBm", op.getPowerByDbm());
						break;
					}

				}

				iFailTimes++;
			}
		}
		catch (Exception e)
		{
			// Any exception ends the retries early; it is only logged, and the null result then
			// becomes the -3 reply.
			Log.e(TAG, "读取光功率值出现导常：" + e.getMessage());
		}
		finally
		{
			// stop runs after a success, after a failure and after an exception. It has its own
			// try so that a failing stop is logged and does not replace the reply already decided.
			try
			{
				StPonTest.getInstance().stop();
			}
			catch (Exception e)
			{
				Log.e(TAG, "读取光功率值出现导常：" + e.getMessage());
			}
		}
		
		if(sResultPower==null)
		{
			return XmlOpers.getErrorXml(sCmd,ErrorInfo.CantMeasureOP.getErrorId(),ErrorInfo.CantMeasureOP.getErrorMessage());
		}else
		{
			// The success reply is assembled here rather than in XmlOpers, with the formatted
			// power as the single column value, for example
			// "...PARAM_NAME=\"光功率\">-18.46dBm</COL>...".
			String  sTmp = "<?xml version=\"1.0\"  encoding=\"GBK\"?><SERVICE><SERVICE_NAME>getLightData</SERVICE_NAME><OUTPUTDATAS><RESULTCODE>0</RESULTCODE><REASON></REASON><RESULTS SETS=\"1\"><RESULT ROWS=\"1\" COLS=\"1\"><ROW ROWNUM=\"1\"><COL COLNUM=\"1\" PARAM_ID =\"light_power\" PARAM_NAME=\"光功率\">";
				sTmp=sTmp+	sResultPower+
				"</COL></ROW></RESULT></RESULTS></OUTPUTDATAS></SERVICE>";
			return sTmp;
		}
	}
	/**
	 * Holds the two xDSL reading paths: executeXML2 reads StXdsl into the keyed DataBuffer2, and
	 * excuteXML reads StXdslBase bundles into the indexed DataBuffer. Both public entry points are
	 * synchronized on this instance, so for the shared static object each start, wait, read and
	 * stop sequence runs one at a time.
	 */
	public static class Xdsl
	{
		// 把xdsl操作的线程串行，同时方式重复开启线程
		DataBuffer mDataBuffer=new DataBuffer();
		DataBuffer2 mDataBuffer2=new DataBuffer2();
		/**
		 * Fetched once when the object is built; excuteXML uses it for start, getInfo and stop,
		 * and executeXML2 uses it for stop.
		 */
		StXdslBase mSubjectXdsl=StXdslBase.getInstance();
		public Xdsl(Context context)
		{
		}
		/**
		 * StXdsl is started with one retry: a second failure gives -8, and an interruption gives
		 * -7. The physical parameters are read, and if fewer than four types are available the
		 * method waits five seconds and reads again; still fewer than four gives -4. The result is
		 * then merged into DataBuffer2 and judged by its MaxSpeedUp value, which gives either the
		 * full XML or -5.
		 */
		public synchronized String executeXML2(String sCmd)
		{
			String sResult="";
			if(sCmd.equals(CONST_Cmd_getADSLRate))
			{	
				try
				{
					if(!StXdsl.getInstance().start())
					{
						if(!StXdsl.getInstance().start())
							return XmlOpers.getErrorXml(sCmd,ErrorInfo.InnerError.getErrorId(),ErrorInfo.InnerError.getErrorMessage());
					}
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
					return XmlOpers.getErrorXml(sCmd,ErrorInfo.OperationBeenCancelled.getErrorId(),ErrorInfo.OperationBeenCancelled.getErrorMessage());
				}
				/*
				 * 此处延时5秒用于保证抓取到值
				 */
				
				StXdsl.PhyParams phyParams = StXdsl.getInstance().getPhyParams();
				// Fewer than four available types is treated as an incomplete read.
				if(phyParams.getAvailableTypes().length<4)
				{
					// Blocks the calling thread for five seconds while holding this instance's
					// lock, so other xDSL requests wait as well.
					SystemClock.sleep(5*1000);		
					phyParams = StXdsl.getInstance().getPhyParams();
					if(phyParams.getAvailableTypes().length<4)
						return XmlOpers.getErrorXml(sCmd,Client.ErrorInfo.DslDataReadFail.getErrorId(),Client.ErrorInfo.DslDataReadFail.getErrorMessage());
				}
				// Merges into the map instead of replacing it, so values from earlier calls stay
				// for any types missing from this read.
				mDataBuffer2.addData(phyParams);
				
				// Activation is judged on the merged map, so a MaxSpeedUp value from an earlier
				// read can still count.
				if(mDataBuffer2.isActived())
				{
					sResult=mDataBuffer2.getXmlString();
				}
				else
				{
					sResult=XmlOpers.getErrorXml(sCmd,Client.ErrorInfo.DslHavntActived.getErrorId(),Client.ErrorInfo.DslHavntActived.getErrorMessage());
				}
				
			}
			else if(sCmd.equals(CONST_Cmd_closeADSLRate))
			{
				mSubjectXdsl.stop();
				sResult=XmlOpers.getErrorXml(sCmd,Client.ErrorInfo.Success.getErrorId(),Client.ErrorInfo.Success.getErrorMessage());
			}
			else{
				// Any other command returns whatever DataBuffer holds, without reading the
				// hardware.
				sResult=mDataBuffer.getXmlResult();
			}		
			return sResult;
		}
		/**
		 * Keeps the latest readings in a map keyed by device type constants or by two string keys.
		 * Issues gives each key its PARAM_ID and display name, and ruler fixes the column order of
		 * the output. The constructor is private, so only the enclosing code creates it.
		 */
		public static class DataBuffer2
		{
 			 /**
 			  * Maps every output key to its Issu; keys left out of this table are skipped by
 			  * getXmlString even if data exists for them.
 			  */
 			 private static class Issues
 			{
				 private static class Issu
				{
					String		id=																		"";
					String		script =																"";
					/**
					 * Only the id and the script are stored; the third and fourth arguments are
					 * accepted but not kept.
					 */
					public Issu(String id, String script,String mapName,String mapValuesKey)
					{
						this.id = id;
						this.script = script;
					}
					public String getIdStr()
					{
						return id;
					}

					public String getScript()
					{
						return script;
					}
					
				}
				 /**
				  * String keys for the derived current speeds. Being strings, they cannot be equal
				  * to the enum keys that share the same maps.
				  */
				 private static final String CurrentSpeedUp="CurrentSpeedUp";
					private static final String CurrentSpeedDw="CurrentSpeedDw";
				/**
				 * The key type is Object so that two string keys and two enum types can share one
				 * map; ruler, mDataMap and this map have to use equal key objects for a value to
				 * appear.
				 */
				HashMap<Object,Issu>	mIssuesMap =	new	HashMap<Object,Issu>();
				public	Issues(){
					mIssuesMap.put(CurrentSpeedUp,					new Issu("UPSPEED","当前上行速率","NameVl_FastChannelRate","phy_up"));
					mIssuesMap.put(CurrentSpeedDw,					new Issu("DWSPEED","当前下行速率","NameVl_FastChannelRate","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.SNRMarginUp,		new Issu("UPSNR","当前上行噪声余度","NameVl_SnrMargin","phy_up"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.SNRMarginDw,		new Issu("DOWNSNR","当前下行噪声余度","NameVl_SnrMargin","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.MaxSpeedDw,		new Issu("MAXDWSPEED","最大下行速率","NameVl_MaxSpeed","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.MaxSpeedUp,		new Issu("MAXUPSPEED","最大上行速率","NameVl_MaxSpeed","phy_up"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.LineAttnDw,		new Issu("DOWNATTN","下行线路衰减","NameVl_LineAttn","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.LineAttnUp,		new Issu("UPATTN","上行线路衰减","NameVl_LineAttn","phy_up"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.FastChannelRateDw,	new Issu("DOWNFAST","下行配置快速速率","NameVl_FastChannelRate","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.FastChannelRateUp,new Issu("UPFAST","上行配置快速速率","NameVl_FastChannelRate","phy_up"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.InterleavedRateDw,new Issu("DOWNSTINTV","下行配置交织速率","NameVl_InterleavedRate","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.InterleavedRateUp,new Issu("UPSTINTV","上行配置交织速率","NameVl_InterleavedRate","phy_up"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.TxPowerDw,		new Issu("DOWNPWR","下行线路功率","NameVl_TxPower","phy_down"));
					mIssuesMap.put(StXdsl.PhyParams.PhyParamsType.TxPowerUp,		new Issu("UPPWR","上行线路功率","NameVl_TxPower","phy_up"));	
					// 错误计数项
					mIssuesMap.put(StXdsl.ErrorStats.ErrorStatsType.HecDw,		new Issu("DOWNHEC","下行HEC","NameVl_HEC","phy_down"));
					mIssuesMap.put(StXdsl.ErrorStats.ErrorStatsType.HecUp,		new Issu("UPHEC","上行HEC","NameVl_HEC","phy_up"));	
					mIssuesMap.put(StXdsl.ErrorStats.ErrorStatsType.FecDw,		new Issu("DOWNFEC","下行RSCorr","NameVl_FEC","phy_down"));
					mIssuesMap.put(StXdsl.ErrorStats.ErrorStatsType.FecUp,		new Issu("UPFEC","上行RSCorr","NameVl_FEC","phy_up"));	
					mIssuesMap.put(StXdsl.ErrorStats.ErrorStatsType.SFErrDw,		new Issu("DOWNSFErr","下行SFErr","NameVl_HEC","phy_down"));
					mIssuesMap.put(StXdsl.ErrorStats.ErrorStatsType.SFErrUp,		new Issu("UPSFErr","上行SFErr","NameVl_HEC","phy_up"));													
				}
				public	Issu	getIssu(Object name)
				{
					return	mIssuesMap.get(name);
				}
				}
				private DataBuffer2()
				{
					
				}
				// 为后续xml拼接param 节点服务，需要一个参数顺序表
				StXdsl.PhyParams.PhyParamsType[]		mPhyParamsTypes =				{};
				/**
				 * getXmlString emits columns in this order: current speeds, then the physical
				 * parameters, then the error counters.
				 */
				Object[]	ruler=	new Object[]{
						// 当前速率
						Issues.CurrentSpeedUp,
						Issues.CurrentSpeedDw,
						StXdsl.PhyParams.PhyParamsType.SNRMarginUp,
						StXdsl.PhyParams.PhyParamsType.SNRMarginDw,
						StXdsl.PhyParams.PhyParamsType.MaxSpeedDw,
						StXdsl.PhyParams.PhyParamsType.MaxSpeedUp,
						StXdsl.PhyParams.PhyParamsType.LineAttnDw,
						StXdsl.PhyParams.PhyParamsType.LineAttnUp,	
						StXdsl.PhyParams.PhyParamsType.FastChannelRateDw,
						StXdsl.PhyParams.PhyParamsType.FastChannelRateUp,
						StXdsl.PhyParams.PhyParamsType.InterleavedRateDw,
						StXdsl.PhyParams.PhyParamsType.InterleavedRateUp,
						StXdsl.PhyParams.PhyParamsType.TxPowerDw,
						StXdsl.PhyParams.PhyParamsType.TxPowerUp,
						// 错误计数项
						StXdsl.ErrorStats.ErrorStatsType.HecDw,
						StXdsl.ErrorStats.ErrorStatsType.HecUp,	
						StXdsl.ErrorStats.ErrorStatsType.FecDw,
						StXdsl.ErrorStats.ErrorStatsType.FecUp,
						StXdsl.ErrorStats.ErrorStatsType.SFErrDw,
						StXdsl.ErrorStats.ErrorStatsType.SFErrUp,			
					};
				/**
				 * 数据map
				 */
				public HashMap<Object,String> mDataMap=new HashMap<Object,String>();
				private Issues mIssues=new Issues();
				
				/**
				 * 添加数据。
				 * @param  phyParams
				 */
				public void addData(StXdsl.PhyParams phyParams)
				{
					synchronized (mDataMap)
					{
						StXdsl.PhyParams.PhyParamsType[] phyParamsTypes = phyParams.getAvailableTypes();
						if (phyParamsTypes != null)
							for (StXdsl.PhyParams.PhyParamsType type : phyParamsTypes)
								if (type != null)
									mDataMap.put(type, phyParams.getData(type));
					
					String vlFrDw = mDataMap.get(StXdsl.PhyParams.PhyParamsType.FastChannelRateDw);
					// Uses the fast channel only when the downstream fast rate is non-blank and
					// starts with neither "0" nor "-": "8000" selects fast, while "0", "0kbps" or
					// "-1" selects interleaved.
					boolean isFast = (vlFrDw != null)
							&& vlFrDw.trim().length() != 0 
							&& !vlFrDw.trim().startsWith("0")
							&& !vlFrDw.trim().startsWith("-");
					if (isFast)
					{
						// When the chosen source key is absent, the current speed entry is stored
						// as null, and getXmlString then skips that column.
						mDataMap.put(Issues.CurrentSpeedUp, mDataMap.get(StXdsl.PhyParams.PhyParamsType.FastChannelRateUp));
						mDataMap.put(Issues.CurrentSpeedDw, mDataMap.get(StXdsl.PhyParams.PhyParamsType.FastChannelRateDw));		
					}else
					{
						mDataMap.put(Issues.CurrentSpeedUp, mDataMap.get(StXdsl.PhyParams.PhyParamsType.InterleavedRateUp));
						mDataMap.put(Issues.CurrentSpeedDw, mDataMap.get(StXdsl.PhyParams.PhyParamsType.InterleavedRateDw));
					}
					}
				}
				
				// 错误计数项
				public void addData(StXdsl.ErrorStats errorStats)
				{
					synchronized (mDataMap)
					{
						StXdsl.ErrorStats.ErrorStatsType[] errorStatsTypes = errorStats.getAvailableTypes();
						if (errorStatsTypes != null)
							for (StXdsl.ErrorStats.ErrorStatsType type : errorStatsTypes)
								if (type != null)
									mDataMap.put(type, errorStats.getData(type));
					}					
				}
				
				/**
				 * 清空本数据容器
				 */
				public void clearData()
				{
					synchronized (mDataMap)
					{
						mDataMap.clear();
					}
				}
				
				/**
				 * Reads MaxSpeedUp without taking the lock. An absent entry returns false, as does
				 * exactly "0" or "0kbps"; any other text, including "", returns true.
				 */
				public boolean isActived()
				{
					String vl = mDataMap.get(StXdsl.PhyParams.PhyParamsType.MaxSpeedUp);
					if (vl == null)
						return false;
					return !"0".equals(vl)&&!vl.matches("0kbps");
				}
				/**
				 * Walks ruler and emits only the keys that have both a non-null value and an Issu.
				 * COLNUM counts emitted columns, so there are no gaps: if SNRMarginUp is missing,
				 * SNRMarginDw becomes column 3. Values are appended as they are.
				 */
				public String getXmlString()
				{
					synchronized (mDataMap)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
						sb.append("<SERVICE>");
						sb.append("<SERVICE_NAME>");
						sb.append(CONST_Cmd_getADSLRate);
						sb.append("</SERVICE_NAME>");
						
						sb.append("<OUTPUTDATAS>");
						sb.append("<RESULTCODE>");
						sb.append(String.valueOf(0));
						sb.append("</RESULTCODE>");
						sb.append("<REASON>");
						sb.append("Succeed");
						sb.append("</REASON>");
						
						// SETS and COLS hold fixed literal text rather than actual counts.
						sb.append("<RESULTS SETS=\"结果集数\">");
						sb.append("<RESULT ROWS=\"1\" COLS=\"N\">");
						
						sb.append("<ROW ROWNUM=\"1\">");
						int colNum = 1;
						for(int i=0;i<ruler.length;i++)
						{
							if(mDataMap.containsKey(ruler[i]))
							{
								String value=mDataMap.get(ruler[i]);
								Issues.Issu keyType = mIssues.getIssu(ruler[i]);
								
								if(value==null||keyType==null)
									continue;
								sb.append(String.format("<COL COLNUM=\"%d\" ",colNum));
								sb.append(String.format("PARAM_ID =\"%s\" ", keyType.getIdStr()));
								sb.append(String.format("PARAM_NAME=\"%s\">", keyType.getScript()));
								sb.append(value);
								
								sb.append("</COL>");
								colNum++;		
							}
						}
						sb.append("</ROW>");
						     
						sb.append("</RESULT>");
						sb.append("</RESULTS>");
						sb.append("</OUTPUTDATAS>");
						sb.append("</SERVICE>");
						return sb.toString();
					}
				}
		}
		/**
		 * A StXdslBase start that is interrupted is only logged, and the read goes ahead. A null
		 * or empty bundle list is read again once after five seconds. Only a null list gives -4;
		 * an empty list leaves the buffer unchanged, so activation is then judged from earlier
		 * values.
		 */
		public synchronized String excuteXML(String sCmd)
		{
			String sResult="";
			if(sCmd.equals(CONST_Cmd_getADSLRate))
			{	
				try
				{
					
					mSubjectXdsl.start(); 
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				/*
				 * 此处延时5秒用于保证抓取到值
				 */

				List<Bundle> list_bundle= mSubjectXdsl.getInfo(ConstsXdsl.EnumDataKinds.Params);
				// Both null and empty count as not yet available for the single retry.
				if(list_bundle==null||list_bundle.size()<=0)
				{
					SystemClock.sleep(5000);
					list_bundle= mSubjectXdsl.getInfo(ConstsXdsl.EnumDataKinds.Params);
				}
				if(list_bundle==null)
				{
					sResult=XmlOpers.getErrorXml(sCmd,Client.ErrorInfo.DslDataReadFail.getErrorId(),Client.ErrorInfo.DslDataReadFail.getErrorMessage());
				}
				else
				{
					peekPhyParams(list_bundle);
					// The buffer keeps values between calls, so a stale MaxUpSpeed can still count
					// as active.
					boolean b_actived = isActivedBymDataBuffer();
					if(b_actived==true)
					{
						sResult=	mDataBuffer.getXmlResult();
					}
					else
					{
						sResult=XmlOpers.getErrorXml(sCmd,Client.ErrorInfo.DslHavntActived.getErrorId(),Client.ErrorInfo.DslHavntActived.getErrorMessage());
					}
				}
			}
			else if(sCmd.equals(CONST_Cmd_closeADSLRate))
			{
				mSubjectXdsl.stop();
				sResult=XmlOpers.getErrorXml(sCmd,Client.ErrorInfo.Success.getErrorId(),Client.ErrorInfo.Success.getErrorMessage());
			}else{
				// Returns the buffered XML without touching the device.
				sResult=mDataBuffer.getXmlResult();
			}		
			return sResult;
		}
		/**
		 * Before any read the entry still holds its initial "0", so this returns false. A null
		 * value, stored when a bundle lacked the key, also returns false. Unlike
		 * DataBuffer2.isActived, the value "0kbps" counts as active here.
		 */
		private boolean isActivedBymDataBuffer()
		{
			DataBuffer.SingleValue sv=mDataBuffer.getSingleValue(DataBuffer.Raws.seq6MaxUpSpeed);
			String sUpSpeed = sv.getValue();
			if (sUpSpeed == null)
				return false;
			return !"0".equals(sUpSpeed);				
		}
	/**
	 * 得到读取到的platform 参数
	 * @param list_bundle
	 */
	private boolean peekPhyParams(List<Bundle> list_bundle)
	{
		if(list_bundle==null||list_bundle.size()==0)
			return false;
		for(int i=0;i<list_bundle.size();i++)
		{
			Bundle bundle=list_bundle.get(i);
			String sNameType=(String)bundle.get("phy_name");
			// Starts at 1 to skip the empty sentinel at index 0.
			for(int k=1;k<mDataBuffer.mListValues.size();k++)		
			{

				DataBuffer.SingleValue singleValue=mDataBuffer.mListValues.get(k);
				if(	sNameType.equals(singleValue.getName()))
				{
					singleValue.setValue((String)bundle.get(singleValue.getValuesKey()));
				}			
			}
		}

		// 快速通道速率有效时以其为当前速率，否则取交织速率
		String vlFrDw = mDataBuffer.getSingleValue(DataBuffer.Raws.seq9DwFast).getValue();
		// The choice rests on the downstream fast rate alone and the upstream speed follows it: a
		// downstream fast rate of "0" with an upstream fast rate of "512" still takes both
		// interleaved rates.
		boolean isFast = vlFrDw != null
				&& vlFrDw.trim().length() != 0 
				&& !vlFrDw.trim().startsWith("0")
				&& !vlFrDw.trim().startsWith("-");
		if (isFast)
		{
			mDataBuffer.getSingleValue(DataBuffer.Raws.seq1UpSpeed).setValue(mDataBuffer.getSingleValue(DataBuffer.Raws.seq10UpFast).getValue());
			mDataBuffer.getSingleValue(DataBuffer.Raws.seq2DwSpeed).setValue(mDataBuffer.getSingleValue(DataBuffer.Raws.seq9DwFast).getValue());	
		}else
		{
			mDataBuffer.getSingleValue(DataBuffer.Raws.seq1UpSpeed).setValue(mDataBuffer.getSingleValue(DataBuffer.Raws.seq12UpsTintv).getValue());
			mDataBuffer.getSingleValue(DataBuffer.Raws.seq2DwSpeed).setValue(mDataBuffer.getSingleValue(DataBuffer.Raws.seq11DwStintv).getValue());
		}
		// Index 0 makes getSingleValue return null, and the catch absorbs the exception that
		// follows, so logging starts in effect from index 1.
		for(int i=0;i<mDataBuffer.mListValues.size();i++)		
		{
			try
			{
				Log.e("ccssfotClient",mDataBuffer.getSingleValue(i).getScript()+":"+mDataBuffer.getSingleValue(i).getValue());		
			}catch(Exception e)
			{
				
			}
		}
		return true;
	}
		/**
		 * Holds one SingleValue per Raws index in a fixed list, with an empty sentinel at index 0.
		 * getXmlResult writes out only indices 1 to 14, so the error counters at 15 to 20 are kept
		 * but never appear in the reply.
		 */
		public static class DataBuffer
		{

			/**
			 * 注意 此arraList 应该只是作为存放数据的基本结构，应当避免添加删除的操作。
			 * 所以就算需要在此表中添加item，也要先在Raws中确定好范围
			 */
			List<SingleValue>			mListValues=							new ArrayList<SingleValue>();	
			/**
			 * 此处主要是val的值与record对应上
			 * @see SingleValue
			 *
			 */
			public	static class Raws{
				/**
				 * These integers double as list positions, so each constant must equal the
				 * position at which the constructor inserts its entry.
				 */
				public	static final	Integer	seq1UpSpeed=			1;
				public	static final	Integer	seq2DwSpeed=			2;
				public	static final	Integer	seq3UpSnr=			3;
				public	static final	Integer	seq4DownSnr=			4;
				public	static final	Integer	seq5MaxdwSpeed=			5;
				public	static final	Integer	seq6MaxUpSpeed=		6;
				public	static final	Integer	seq7DwAttn=			7;
				public	static final	Integer	seq8UpAttn=	8;
				public	static final	Integer	seq9DwFast=	9;
				public	static final	Integer	seq10UpFast=			10;
				public	static final	Integer	seq11DwStintv=			11;
				public	static final	Integer	seq12UpsTintv=			12;
				public	static final	Integer	seq13DwPwr=			13;
				public	static final	Integer	seq14UpPwr=			14;

				public	static final	Integer	seq15DwHec=			15;
				public	static final	Integer	seq16UpHec=			16;
				public	static final	Integer	seq17DwFec=			17;
				public	static final	Integer	seq18UpFec=			18;
				public	static final	Integer	seq19DwSferr=			19;
				public	static final	Integer	seq20UpSferr=			20;			}
			public	DataBuffer()
			{
				// ArrayList.add(index, value) throws when the index is greater than the current
				// size, so the entries have to be added in ascending order with no gaps, starting
				// with the sentinel.
				mListValues.clear();
				mListValues.add(0,new SingleValue("","","",""));			
				mListValues.add(Raws.seq1UpSpeed,				new SingleValue	("UPSPEED","当前上行速率","NameVl_FastChannelRate","phy_up"));
				mListValues.add(Raws.seq2DwSpeed,				new SingleValue	("DWSPEED","当前下行速率","NameVl_FastChannelRate","phy_down"));
				mListValues.add(Raws.seq3UpSnr,					new SingleValue("UPSNR","当前上行噪声余度","NameVl_SnrMargin","phy_up"));
				mListValues.add(Raws.seq4DownSnr,				new SingleValue("DOWNSNR","当前下行噪声余度","NameVl_SnrMargin","phy_down"));
				mListValues.add(Raws.seq5MaxdwSpeed,			new SingleValue("MAXDWSPEED","最大下行速率","NameVl_MaxSpeed","phy_down"));
				mListValues.add(Raws.seq6MaxUpSpeed,			new SingleValue("MAXUPSPEED","最大上行速率","NameVl_MaxSpeed","phy_up"));
				mListValues.add(Raws.seq7DwAttn,				new SingleValue("DOWNATTN","下行线路衰减","NameVl_LineAttn","phy_down"));
				mListValues.add(Raws.seq8UpAttn,				new SingleValue("UPATTN","上行线路衰减","NameVl_LineAttn","phy_up"));
				mListValues.add(Raws.seq9DwFast,				new SingleValue("DOWNFAST","下行配置快速速率","NameVl_FastChannelRate","phy_down"));
				mListValues.add(Raws.seq10UpFast,				new SingleValue("UPFAST","上行配置快速速率","NameVl_FastChannelRate","phy_up"));
				mListValues.add(Raws.seq11DwStintv,				new SingleValue("DOWNSTINTV","下行配置交织速率","NameVl_InterleavedRate","phy_down"));
				mListValues.add(Raws.seq12UpsTintv,				new SingleValue("UPSTINTV","上行配置交织速率","NameVl_InterleavedRate","phy_up"));
				mListValues.add(Raws.seq13DwPwr,				new SingleValue("DOWNPWR","下行线路功率","NameVl_TxPower","phy_down"));
				mListValues.add(Raws.seq14UpPwr,				new SingleValue("UPPWR","上行线路功率","NameVl_TxPower","phy_up"));	
				// 错误计数项
				mListValues.add(Raws.seq15DwHec,				new SingleValue("DOWNHEC","下行HEC","NameVl_HEC","phy_down"));
				mListValues.add(Raws.seq16UpHec,				new SingleValue("UPHEC","上行HEC","NameVl_HEC","phy_up"));	
				mListValues.add(Raws.seq17DwFec,				new SingleValue("DOWNFEC","下行RSCorr","NameVl_FEC","phy_down"));
				mListValues.add(Raws.seq18UpFec,				new SingleValue("UPFEC","上行RSCorr","NameVl_FEC","phy_up"));
				mListValues.add(Raws.seq19DwSferr,				new SingleValue("DOWNSFErr","下行SFErr","NameVl_HEC","phy_down"));
				mListValues.add(Raws.seq20UpSferr,				new SingleValue("UPSFErr","上行SFErr","NameVl_HEC","phy_up"));
			}
			/**
			 * Returns null for 0 and for any index past the end, so the sentinel is never handed
			 * out; peekPhyParams dereferences the result directly and so passes only valid Raws
			 * indices.
			 */
			public SingleValue getSingleValue(int i)
			{
				if(i<=0)
					return null;
				if(i>=mListValues.size())
					return null;
				return mListValues.get(i);		
			}
			public static class SingleValue
			{
				String		id	=			"";
				String		script	=		"";
				/**
				 * Starts at "0", so before the first read the buffer reports zeros and is judged
				 * inactive.
				 */
				String		value	=		"0";
				// 对应数据名称和数据value的key,方便通过struct中的list方式处理
				String		mapName="";
				String		mapValuesKey="";
				
				
				public SingleValue(String id, String script, String mapName,String mapValuesKey)
				{
					this.id= id;
					this.script = script;
					this.mapName=mapName;
					this.mapValuesKey=mapValuesKey;
				}

				public String getIdStr()
				{
					return id;
				}

				public String getScript()
				{
					return script;
				}
				public String getValue()
				{
					return value;
				}
				public String getName()
				{
					return mapName;
				}
				public String getValuesKey()
				{
					return mapValuesKey;
				}
				/**
				 * May store null when a bundle lacks the key; StringBuilder then appends that
				 * value as the text "null" in getXmlResult.
				 */
				public void setValue(String newVl)
				{
					value=newVl;
				}
			}
			/**
			 * Holds the mListValues lock while building. COLNUM equals the Raws index, so the
			 * column numbers run from 1 to 14 whatever the values are.
			 */
			public String getXmlResult()
			{
				synchronized (mListValues)
				{	
					StringBuilder sb = new StringBuilder();
					sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
					sb.append("<SERVICE>");
					sb.append("<SERVICE_NAME>");
					sb.append(CONST_Cmd_getADSLRate);
					sb.append("</SERVICE_NAME>");
					
					sb.append("<OUTPUTDATAS>");
					sb.append("<RESULTCODE>");
					sb.append(String.valueOf(0));
					sb.append("</RESULTCODE>");
					sb.append("<REASON>");
					sb.append("Succeed");
					sb.append("</REASON>");
					sb.append("<RESULTS SETS=\"结果集数\">");
					sb.append("<RESULT ROWS=\"1\" COLS=\"N\">");
					sb.append("<ROW ROWNUM=\"1\">");
					for(int i=1;i<=Raws.seq14UpPwr;i++)
						appendBuilder(sb,i);
					sb.append("</ROW>");
					sb.append("</RESULT>");
					sb.append("</RESULTS>");
					sb.append("</OUTPUTDATAS>");
					sb.append("</SERVICE>");
					return sb.toString();	

				}
			}
			/**
			 * Writes one COL element for index i and returns the same builder.
			 */
			private StringBuilder appendBuilder(StringBuilder sb,int i)
			{
				sb.append(String.format("<COL COLNUM=\"%d\" ",i));
				sb.append(String.format("PARAM_ID =\"%s\" ",mListValues.get(i).getIdStr()));
				sb.append(String.format("PARAM_NAME=\"%s\">",mListValues.get(i).getScript()));
				sb.append(mListValues.get(i).getValue());
				sb.append("</COL>");
				return sb;
			}
		}
	}
	/**
	 * Builds the reply strings and extracts the command name from a request.
	 */
	public static class XmlOpers
	{
		
		/**
		 * The reply has no RESULTS block; it is also used for the successful close, with code 0.
		 */
		public static String getErrorXml(String sCmd,int errorCode,String errorReason)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
			sb.append("<SERVICE>");
			sb.append("<SERVICE_NAME>");
			sb.append(sCmd);
			sb.append("</SERVICE_NAME>");
			
			sb.append("<OUTPUTDATAS>");
			sb.append("<RESULTCODE>");
			sb.append(String.valueOf(errorCode));
			sb.append("</RESULTCODE>");
			sb.append("<REASON>");
			sb.append(errorReason);
			sb.append("</REASON>");
			sb.append("</OUTPUTDATAS>");
			sb.append("</SERVICE>");
			return sb.toString();

		}
		public final static String Cmd_ADSL_Start="getADSLRate";
		public final static String Cmd_ADSL_Stop="closeADSLRate";
		public final static String Cmd_Barcode="getLightData";// pon
		public final static String Cmd_Pon="getScanner";
		/**
		 * Builds a one-column reply with PARAM_ID scannerno and the barcode appended as is. The
		 * closing SERVICE tag is added after trimming the rest of the string.
		 */
		public static String getBarcodeXml(String b)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
			sb.append("<SERVICE>");
			sb.append("<SERVICE_NAME>");
			sb.append("getScanner");
			sb.append("</SERVICE_NAME>");
			
			sb.append("<OUTPUTDATAS>");
			sb.append("<RESULTCODE>");
			sb.append(String.valueOf(Client.ErrorInfo.Success.getErrorId()));
			sb.append("</RESULTCODE>");
			sb.append("<REASON>");
			sb.append("");
			sb.append("</REASON>");
			sb.append("<RESULTS SETS=\"1\">");
			sb.append("<RESULT ROWS=\"1\" COLS=\"1\">");
			sb.append("<ROW ROWNUM=\"1\">");

				sb.append("<COL COLNUM=\"1\" "); 
				sb.append("PARAM_ID =\"scannerno\" ");
				sb.append("PARAM_NAME=\"条形码\">");
				sb.append(b);
				sb.append("</COL>");
			
			sb.append("</ROW>");			
			sb.append("</RESULT>");
			sb.append("</RESULTS>");
			sb.append("</OUTPUTDATAS>");
			String sTmp=sb.toString().trim();
			sTmp+=("</SERVICE>");
			return sTmp;
		}
		public static String getCmd(String Xml_request)
		{

			int iIndex_start =	Xml_request.indexOf("<CALL_METHOD>");
			int iIndex_end =	Xml_request.indexOf("</CALL_METHOD>");
			String sCmd = null;
			// Both tags are found by their first occurrence. A closing tag placed before the end
			// of the opening tag gives null, and "<CALL_METHOD></CALL_METHOD>" gives an empty
			// name.
			if (iIndex_start >= 0 && iIndex_end >= iIndex_start + 13)
			{
				// 13 is the length of "<CALL_METHOD>", so the name starts right after the opening
				// tag. For "<CALL_METHOD>getScanner</CALL_METHOD>" the start is 0 and the
				// substring runs from 13 to 23, giving "getScanner". When the opening or closing
				// tag is absent the result is null.
				sCmd = Xml_request.substring(iIndex_start + 13, iIndex_end);
				sCmd = sCmd.trim();
			}
			return sCmd;
		}
		public static String getAdslXml(HashMap<String, String> hashMap)
		{
			return null;  
		}
		public static String getPonXml(HashMap<String, String> hashMap)
		{
			return null;  
		}
	}
}
