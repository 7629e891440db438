/*
 * Answers bus queries from a local text file for the current city. init parses each usable line
 * into maps keyed by route name, and getLine, getStation and getInterStation then scan
 * roadStationMap to build results. Every query takes its input from a ServiceContext key and
 * stores a list under another key. Every query skips keys ending in 'b', and getLine and
 * getInterStation cut a trailing 'a' from displayed names. init must run first; until it does, or
 * if the city file is absent, the maps are empty and every query stores an empty list.
 */
package com.dorvolor.android.citybus.api.impl;

import com.dorvolor.android.citybus.CityLocation;
import com.dorvolor.android.citybus.api.ISearchService;
import com.dorvolor.android.citybus.api.ServiceContext;
import com.dorvolor.android.citybus.pojo.AreaInfo;
import com.dorvolor.android.citybus.pojo.Bus;
import com.dorvolor.android.citybus.pojo.BusLine;
import com.dorvolor.android.citybus.pojo.BusLineStation;
import com.dorvolor.android.citybus.pojo.Segment;
import com.dorvolor.android.citybus.pojo.SimpleBus;
import com.dorvolor.android.citybus.pojo.Station;
import com.dorvolor.android.util.FileUtil;
import com.dorvolor.android.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSearchServiceImpl implements ISearchService { 
	private static final String TAG = LocalSearchServiceImpl.class.getSimpleName();
	/**
	 * Maps a route key to its stop names joined by '-', for example "A-B-C"; every query is driven
	 * by this map.
	 */
	private Map<String,String> roadStationMap;//线路,站点
	private Map<String,String> roadTimeMap;//线路，车次间隔
	private Map<String,String> companyMap;//线路，公司
	private Map<String,String> priceMap;//线路，票价
	/**
	 * Maps a route key to the text after '}' on its source line; it is also filled for lines too
	 * short for the company, price and time maps.
	 */
	private Map<String,String> descriptionMap;//描述
	/**
	 * Reset to true by each init and set false only when the city file is missing.
	 */
	private boolean isSupport = true;
	
	public LocalSearchServiceImpl(){
		roadStationMap = new HashMap<String,String>();
		roadTimeMap = new HashMap<String,String>();
		companyMap = new HashMap<String,String>();
		priceMap = new HashMap<String,String>();
		descriptionMap = new HashMap<String,String>();
	}
	
	/**
	 * Matches by prefix, so busline "1" also returns keys such as "10" and "12a". Each match gets
	 * stops numbered from 1 and a name with its end stops, so key "12a" with "A-B-C" becomes
	 * "12(A--C)". Errors are logged and the routes built so far are returned.
	 */
	private List<BusLineStation> getBusline(String busline){
		List<BusLineStation> busLineStations = new ArrayList<BusLineStation>();

		try {
			for(String key:roadStationMap.keySet()){
				if(key.endsWith("b")){//排除回城车
					continue;
				}
				if(!key.startsWith(busline)){
					continue;
				}
				String stationsContent = roadStationMap.get(key);
				String buslineName = key;
				// Drop the trailing 'a' so the shown name is the bare route.
				if(key.endsWith("a")){
					buslineName = key.substring(0, key.length()-1);
				}
				BusLineStation busLineStation = new BusLineStation();
				BusLine busLine = new BusLine();
				busLine.setName(buslineName);
				// Local data has no line code or coordinates, so fixed placeholder values are set.
				busLine.setLineCode("-1");
				busLine.setXys("");
				if(descriptionMap.get(key)!=null){
					busLine.setDescription(descriptionMap.get(key));
				}
				busLineStation.setBusLine(busLine);
				
				String[] stations = stationsContent.split("-");
				int stationIndex = 1;
                for(String stationStr:stations){
					Station station = new Station();
					station.setCityCode(CityLocation.cityCode);
					station.setName(stationStr);
                    station.setStationNum(stationIndex++);
					busLineStation.addStation(station);
				}
                if(busLineStation.getStations().size()>0){
                	List<Station> allStation = busLineStation.getStations();
					busLine.setName(buslineName+"("+allStation.get(0).getName()+"--"+allStation.get(allStation.size()-1).getName()+")");
                }
				busLineStations.add(busLineStation);
			}

			
		} catch (Exception e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		} 
		return busLineStations;
	}
	/**
	 * 获取此站点经过的线路，排除 往回线路b，去标记a
	 */
	private List<BusLineStation> getBuslineByStation(String selStation){
		// Matches the stop name exactly, unlike the substring search in getStation. The name is
		// only the 'a'-trimmed route without end stops, and getInterStation relies on this when it
		// compares the names of lines through both stations.
		List<BusLineStation> busLineStations = new ArrayList<BusLineStation>();

		try {
			for(String key:roadStationMap.keySet()){
				if(key.endsWith("b")){//排除回城车
					continue;
				}
				boolean isSelect = false;
				String stationsContent = roadStationMap.get(key);
				String buslineName = key; 
				if(key.endsWith("a")){
					buslineName = key.substring(0, key.length()-1);
				}
				BusLineStation busLineStation = new BusLineStation();
				BusLine busLine = new BusLine();
				busLine.setName(buslineName);
				busLine.setLineCode("-1");
				busLine.setXys("");
				if(descriptionMap.get(key)!=null){
					busLine.setDescription(descriptionMap.get(key));
				}
				busLineStation.setBusLine(busLine);
				
				String[] stations = stationsContent.split("-");
				int stationIndex = 1;
                for(String stationStr:stations){
                	// Scanning continues after a match so the full stop list is still built for
                	// the route.
                	if(stationStr.equals(selStation)){
                		isSelect = true;
                	}
					Station station = new Station();
					station.setCityCode(CityLocation.cityCode);
					station.setName(stationStr);
                    station.setStationNum(stationIndex++);
					busLineStation.addStation(station);
				}
                if(busLineStation.getStations().size()>0){
					busLine.setName(buslineName);
                }
                
                if(isSelect){
					busLineStations.add(busLineStation); 
                }
			}

				
			} catch (Exception e) {
				LogUtil.e(TAG, e.getLocalizedMessage());
				e.printStackTrace();
			}
			return busLineStations;
		}
	
	@Override
	public void getLine(ServiceContext ctx) {
		// Reads the route prefix under "busline" and stores the matching routes under
		// "busLineStations".
		String busline = (String)ctx.get("busline");
		ctx.put("busLineStations", getBusline(busline));
	}

	@Override
	public void getStation(ServiceContext ctx) {
		// The list keeps areas in first-seen order, and the map finds an existing area by its full
		// stop name.
		List<AreaInfo> areaInfos = new ArrayList<AreaInfo>();
		Map<String,AreaInfo> map = new HashMap<String,AreaInfo>();//选取区
		String station = (String)ctx.get("station");
		try {
			for(String key:roadStationMap.keySet()){
				if(key.endsWith("b")){//排除回城车
					continue;
				}
				String stationsContent = roadStationMap.get(key);
				// This is a substring test, so "Bank" also matches the stop "Bank East"; only the
				// first occurrence in each route is used.
				if(-1 == stationsContent.indexOf(station)){
					continue;
				}
				/* 请注意：这个区域是重点区域，需要小心地处理。*/
				int index = stationsContent.indexOf(station);
				int startIndex = stationsContent.lastIndexOf("-",index);
				
				if(-1 == startIndex){
					startIndex = 0;
				}else{
					startIndex= startIndex + 1;
				}
				int endIndex = stationsContent.indexOf("-",index);//当前区域名.
				
				if(-1 == endIndex){
					endIndex = stationsContent.length() -1; 
				}else{
					endIndex = endIndex -1;
				}
				String name = stationsContent.substring(startIndex, endIndex+1);
				// Routes whose hit falls inside the same full stop name share one AreaInfo.
				if(!map.containsKey(name)){//区域名不包含
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.setAddress("");
					areaInfo.setCitycode(CityLocation.cityCode);
					areaInfo.setName(name);
					areaInfos.add(areaInfo);
					map.put(name, areaInfo);
				}
				AreaInfo areaInfo = map.get(name);
				SimpleBus bus = new SimpleBus();
		        bus.setId("-1");
		        // The raw key is used here, so an 'a' suffix stays in the name.
		        bus.setName(key);
		        bus.setStations(stationsContent);
		        if(descriptionMap.get(key)!=null){
		        	bus.setDesc(descriptionMap.get(key));
		        } 
		        areaInfo.addBus(bus); 
			}  
		} catch (Exception e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}
		 
		// Stored even after an error, holding the areas built so far.
		ctx.put("areaInfos", areaInfos);
		
	}
 
	@Override
	public void init() {
		// Every map is cleared first, so a repeated call reloads from scratch rather than merging.
		// A read error is logged and leaves the maps partly filled with isSupport still true.
		try{
			roadStationMap.clear();
			roadTimeMap.clear();
			companyMap.clear();
			priceMap.clear();
			descriptionMap.clear();
			isSupport = true;
	    	File file = FileUtil.getSDFile("citybus/"+CityLocation.cityEnName+"_"+CityLocation.cityCode+".txt");
	    	if(file.exists()){
	    	BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	        String lineContent = null;
	        int index = 0;
	        while( (lineContent = buf.readLine()) != null){
	        	lineContent = lineContent.trim();
	         	// Blank lines, lines starting with '.', and lines lacking either brace are
	         	// skipped.
	         	if(lineContent.length() ==0 || lineContent.startsWith(".")){
	         		continue; 
	        	}
	         	if(-1==lineContent.indexOf("{") || -1== lineContent.indexOf("}")){
	         		continue;
	         	}
	         	// Text before '{' holds the space-separated fields, and text after '}' becomes the
	         	// description. Splitting on a single space means runs of spaces yield empty
	         	// fields, which shift the positions of later fields.
	         	String preContent = lineContent.substring(0,lineContent.indexOf("{")).trim(); 
	         	String postContent = lineContent.substring(lineContent.indexOf("}")+1).trim();
	         	String[] contents = preContent.split(" ");
	         	int len = contents.length;
	   	  	    if(len<2){ 
	   	  	    	continue; 
	   	  	    } 
	         	if(contents[0] == null || contents[1] == null){
	         		continue;
	         	}
	         	String name = contents[0].trim();
	         	// These marker characters in the route key become 'a' and 'b', the suffixes the
	         	// queries check for.
	         	name = name.replace(Character.toChars(0x2191)[0], 'a');//↑
	         	name = name.replace(Character.toChars(0x2193)[0], 'b');//↓
	        	String stations = contents[1].trim();
	        	// The stops field must contain ':'. Only the part before the colon is kept, and a
	        	// line without a colon is dropped entirely.
	        	int colonIndex = stations.indexOf(':');//去除： 390路	蔡家--桥西--民营医院
	        	if(colonIndex == -1){//无：去掉
	        		continue;
	        	}
	        	stations = stations.substring(0,colonIndex); 
	        	roadStationMap.put(name, stations); 
	 			descriptionMap.put(name, postContent);
	 			
	        	// For "1a A-B-C:x t 2 Co" there are 5 fields, giving company "Co", price "2" and
	        	// time "A-B-C:x" (the whole second field). Lines with fewer than five fields keep
	        	// only their stops and description.
	        	String[] otherContents = preContent.split(" ");  
	       	    int postLen = otherContents.length; 
	          	if(postLen<5){
	          		continue;
	         	}
	          	companyMap.put(name, otherContents[postLen-1]);
	         	priceMap.put(name, otherContents[postLen-2]);
	         	roadTimeMap.put(name, otherContents[1]); 
	            // Only lines that reach this point are counted, and reading stops after the 4096th
	            // such line.
	            index++;
	            if(index > 4095){
	            	break;
	            }
	        }
	        buf.close();  
	    	}else{
	    		isSupport =false;
	    	}
		}catch(Exception e){
			LogUtil.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		} 
		
	} 

	@Override
	public boolean isSupport() { 
		return isSupport;
	}
	@Override
	public void getInterStation(ServiceContext ctx) {  
		// Reads "fromStation" and "toStation" and stores under "stationBuss" the direct routes
		// first, then the one-transfer routes. Both kinds share one name map, so each result name
		// appears once.
		List<Bus> sameStationBuss = new ArrayList<Bus>();//同一站点可到达
		List<Bus> diffStationBuss = new ArrayList<Bus>(); 
		List<Bus> stationBuss = new ArrayList<Bus>();
		try{
			Map<String,String> map = new HashMap<String,String>();
			
			String fromStation = (String)ctx.get("fromStation");
		    String toStation = (String)ctx.get("toStation");
		    List<BusLineStation> fromBuslines = getBuslineByStation(fromStation);
		    List<BusLineStation> toBuslines = getBuslineByStation(toStation);
		    // If either stop lies on no route, the result stays empty.
		    if(fromBuslines.size() >0 && toBuslines.size()>0){
		    	for(BusLineStation fromBusline:fromBuslines){//每个站点经过的线路
		    		for(BusLineStation toBusline:toBuslines){//另一个站点经过的线路
			    		//如果同一站点可到达
				    	if(fromBusline.getBusLine().getName().equals(toBusline.getBusLine().getName())){
				    		// An equal trimmed name means one line serves both stops, giving a
				    		// single segment from fromStation to toStation with empty stop
				    		// details.
				    		Bus bus = new Bus();
				        	Segment segment = new Segment();
				        	segment.setBusName(fromBusline.getBusLine().getName());
				        	segment.setCoordinateList("");
				        	segment.setDriverLength("");
				        	segment.setEndName(toStation);
				        	segment.setPassDepotCoordinate("");
				            segment.setPassDepotCount("");
				            segment.setPassDepotName("");
				        	segment.setStartName(fromStation);
				        	bus.setName(fromBusline.getBusLine().getName());
				        	bus.addSegment(segment);
				        	if(!map.containsKey(bus.name)){
				        		sameStationBuss.add(bus); 
				        		map.put(bus.name, "");
				        	} 
				    	}else{
					    	//不同站点可到达
				    		List<Station> startStations = fromBusline.getStations();
				    		List<Station> endStations = toBusline.getStations();
				    		int countStart = 0;
				    		for(Station startStation:startStations){
				    			// countStart and countEnd are the 1-based positions of the
				    			// transfer stop on each line.
				    			countStart++;
				    			int countEnd = 0;
				    			for(Station endStation:endStations){
				    				countEnd++;
				    				if(startStation.getName().equals(endStation.getName())){
				    					Bus bus = new Bus();
				    		        	Segment segment = new Segment();
				    		        	
				    		        	/////////////////////////////////////////////////////////////////
				    		        	segment.setBusName(fromBusline.getBusLine().getName());
				    		        	segment.setCoordinateList("");
				    		        	segment.setDriverLength("");
				    		        	segment.setStartName(fromStation);
				    		        	segment.setEndName(startStation.getName());
				    		        	segment.setPassDepotCoordinate("");
				    		            segment.setPassDepotCount(String.valueOf(countStart));
				    		        	StringBuffer buff = new StringBuffer();
				    		            int i=0;
				    		        	// Lists the from-line stops before the transfer, counted
				    		        	// from the first stop of the line. For [A,B,C] with
				    		        	// transfer C, countStart 3 gives "A,B,".
				    		        	for(i=0;i<countStart-1;++i){
				    		        		buff.append(startStations.get(i).getName()+",");
				    		        	}
				    		        	segment.setPassDepotName(buff.toString());
				    		        	bus.addSegment(segment);
				    		        	/////////////////////////////////////////////////////////////////
				    		        	Segment toSegment = new Segment();
				    		        	toSegment.setBusName(toBusline.getBusLine().getName());
				    		        	toSegment.setCoordinateList("");
				    		        	toSegment.setDriverLength("");
				    		        	toSegment.setStartName(startStation.getName());
				    		        	toSegment.setEndName(toStation);
				    		        	toSegment.setPassDepotCoordinate("");
				    		        	// toBusline came from getBuslineByStation(toStation), so
				    		        	// this loop breaks at the 0-based position of toStation.
				    		        	int index = -1;//目标站点在线路中的位置
				    		        	int depCnt = 0;//经过多少站点
				    		        	for(Station selStation:endStations){
				    		        		index++;
				    		        		if(selStation.getName().equals(toStation)){
				    		        			break;
				    		        		}
				    		        	}
				    		        	StringBuffer buff2= new StringBuffer();
				    		        	
				    		        	// Compares the 0-based index with the 1-based countEnd. If
				    		        	// toStation is at or before the transfer, the walk goes
				    		        	// backward, otherwise forward; both walks include the
				    		        	// transfer stop and exclude toStation. For [P,Q,R,S] with
				    		        	// transfer Q (countEnd 2), toStation S gives "Q,R," and
				    		        	// count 2. toStation P gives "Q," and count 0, because
				    		        	// only the forward branch counts.
				    		        	if(-1 == index || index < countEnd){//反向
				    		        		for(i=countEnd-1;i>index;--i){//末尾最先到达,删除第一个，最后一个
				    		        			buff2.append(endStations.get(i).getName()+",");
				    		        		}
				    		        	}else{//可能从起点出发//自动包括不经过直接到达，例如坐 132 到 科文大厦，与3路同一条路
				    		        		for(i=countEnd-1;i<index;++i){//首先到达,删除最后一个
				    		        			depCnt ++;
				    		        			buff2.append(endStations.get(i).getName()+",");
				    		        		}
				    		        	}
				    		        	toSegment.setPassDepotCount(String.valueOf(depCnt));
				    		        	toSegment.setPassDepotName(buff2.toString());
				    		        	bus.setName(fromBusline.getBusLine().getName()+" > "+toBusline.getBusLine().getName());
				    		        	bus.addSegment(toSegment); 
				    		        	if(!map.containsKey(bus.name)){
				    		        		diffStationBuss.add(bus); 
				    		        		map.put(bus.name, "");
				    		        	}
				    				}//end station name compare  
				    			}//end endStation
				    		}//end startStation
				    	}//end busline not equals
		    		}//end toBusLines 
		    	}//end fromBusLines
		    }
	    	
	    	if(sameStationBuss.size() > 0){
	    		stationBuss.addAll(sameStationBuss);
	    	}
	    	if(diffStationBuss.size() > 0){
	    		stationBuss.addAll(diffStationBuss);
	    	}
	    	
		}catch(Exception e){
			LogUtil.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}
    	// After an error stationBuss is still empty, because the two lists are merged only once
    	// the loops finish.
    	ctx.put("stationBuss", stationBuss); 
	} 
					
	
}
