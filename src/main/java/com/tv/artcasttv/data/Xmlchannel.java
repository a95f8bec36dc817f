/*
 * Builds an ordered map of named channels, each holding a list of items, by downloading XML feeds
 * with an XmlPull parser and copying each item's tags into a ChannelItem. getAllContent first adds
 * four fixed channels and parses the carousel and category feeds. It then treats each category
 * item's enclosure URL as the feed of a further channel, and ends with a playlist channel built
 * from the caller's map. After getAllContent has set IsParseAllContent, loadChannel also copies
 * items whose id is a key in the "favlist" or "recentlist" shared preferences into Favorites or
 * Recently Watched. Items with a highlight element trigger a second download, whose description
 * and up to three icons are stored on the item.
 */
package com.tv.artcasttv.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tv.artcasttv.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xmlchannel {
	
	public String maincategory = "";
	public String Bigdescriptions = null;
	
	/**
	 * Keyed by channel title, and returned as is to callers, so they get this same map. Insertion
	 * order puts the fixed channels first, then category channels, then "My Artcasts". Repeated
	 * calls on one instance add to the map rather than starting a new one.
	 */
	LinkedHashMap<String,MainChannel> channelList = new LinkedHashMap<String,MainChannel>();
	public Context mycontext ;
	
	/**
	 * Maps a playlist name to image names. Only the first image of each list is used.
	 */
	LinkedHashMap<String,ArrayList<String>> CustomPlaylist = new LinkedHashMap<String,ArrayList<String>>();
	/**
	 * Decides whether parsed items are also filed under Favorites and Recently Watched. Only
	 * getAllContent sets it, and nothing in this class sets it back to false.
	 */
	public boolean IsParseAllContent = false;
	
	
	/**
	 * The order of steps matters: loadChannel looks up the target channel, Favorites and Recently
	 * Watched with get and calls addChannel on the result, so every one of them must already be in
	 * channelList before a feed is parsed.
	 */
	public LinkedHashMap<String,MainChannel> getAllContent(Context context,LinkedHashMap<String,ArrayList<String>> pl) throws XmlPullParserException, IOException {
		IsParseAllContent = true;
		Log.e("channel", "Parse all content");
		mycontext	 = context;
		CustomPlaylist	= pl;
		
		MainChannel mychannel = new MainChannel("Favorites");
        channelList.put("Favorites", mychannel);
        
        mychannel = new MainChannel("Recently Watched");
        channelList.put("Recently Watched", mychannel);
		
        mychannel = new MainChannel("Carousel");
        channelList.put("Carousel", mychannel);

        mychannel = new MainChannel("Category");
        channelList.put("Category", mychannel);

        // The carousel feed must be parsed under the exact name "Carousel", because loadChannel
        // switches its icon and video URL handling on that name.
        ParseUrl(BuildConfig.FEED_SERVER + "/feeds_carousel.php","Carousel");

        ParseUrl(BuildConfig.FEED_SERVER + "/feeds_category.php","Category");

         // The category feed is only a directory: each item's title names a new channel, and its
         // enclosure url is that channel's feed. A title equal to an existing key replaces that
         // channel with a fresh, empty one before its feed is parsed.
         MainChannel categorychannel = channelList.get("Category");
         
         // each category item points to the feed of its own channel
         for(ChannelItem value : categorychannel.items){
        	 Log.e("channel",value.title);
        	 mychannel = new MainChannel(value.title);
             channelList.put(value.title, mychannel);
        	 ParseUrl(value.enclosure_url ,value.title);
         }
         
         // Put last, so when its key is new it also comes last in the map's iteration order.
         mychannel = getPlayList();
        channelList.put("My Artcasts", mychannel);
        
        return channelList;
	}
	/**
	 * Fills a single channel keyed by the search term. On an instance where getAllContent has not
	 * run, IsParseAllContent is false, so no Favorites or Recently Watched lookups take place.
	 */
	public LinkedHashMap<String,MainChannel> getSearchContent(Context context,String searchterm) throws XmlPullParserException, IOException {
		
		mycontext	 = context;
		
        MainChannel mychannel = new MainChannel(searchterm);
        channelList.put(searchterm, mychannel);
        
        // The term is URL-encoded as UTF-8 so that spaces and symbols survive in the query string.
        // For example, "blue sky" is sent as "blue+sky".
        ParseUrl(BuildConfig.FEED_SERVER + "/getsearchresults.php?term="+URLEncoder.encode(searchterm, "UTF-8"),searchterm);
        
        // The logged URL shows the raw term, not the encoded one that was requested.
        Log.e("channel","search url " + BuildConfig.FEED_SERVER + "/getsearchresults.php?term="+searchterm);
         
        return channelList;
	}
    

/**
 * Walks CustomPlaylist in its iteration order and makes one item per non-empty list. The first
 * image name is used for both the thumbnail and the large URL. Because the playlist name is passed
 * as id, addChannel keeps only one item per name. Before getAllContent has run, CustomPlaylist is
 * the empty map, so the channel comes back empty.
 */
public MainChannel getPlayList() throws XmlPullParserException, IOException {
		
        MainChannel mychannel = new MainChannel("My Artcasts");
		
         Iterator iter1 = CustomPlaylist.entrySet().iterator();
         while (iter1.hasNext()) {
              
             Map.Entry pairs = (Map.Entry)iter1.next();

             String playlistname = (String) pairs.getKey();
             
             ArrayList<String> playlistimages = (ArrayList<String>) pairs.getValue();
             if(playlistimages.size()>0)
             {
            	 mychannel.addChannel(loadChannelItemMedia(playlistname
    					,"http://media.example/rokuthumb/" + playlistimages.get(0)
    					,"http://media.example/large/" + playlistimages.get(0) ,
    					"playlist",
    					"slideshow", 
    					"playlist",
    					"",
    					playlistname,
    					"",
    					"",
    					"",
    					"",
    					"",
    					"",
    					"playlist",
    					"0",
    					null));
             }
         }
        
        
        return mychannel;
	}
    
	
	 
	/**
	 * Opens the URL, skips tokens up to the first channel start tag, and lets loadChannel fill
	 * channelname's entry. Only that first channel element is read. The method returns false only
	 * when the document has no channel element. Network and parse errors propagate to the caller.
	 */
	private boolean ParseUrl(String xmlurl,String channelname) throws XmlPullParserException, IOException {
	
	  boolean returnval = false;

      XmlPullParserFactory pullParserFactory;
          pullParserFactory = XmlPullParserFactory.newInstance();
          
          pullParserFactory.setNamespaceAware(true);
          
          
          XmlPullParser parser = pullParserFactory.newPullParser();
          

          URL xml = new URL(xmlurl);
          

          InputStream stream = xml.openStream();
          try {
              // A null encoding lets the parser take the encoding from the document itself.
              parser.setInput(stream,null);

              int eventType = parser.next();

              while (eventType != XmlPullParser.END_DOCUMENT) {
                  String name = parser.getName();

                  switch (eventType) {
                      case XmlPullParser.START_TAG:
                          if ("channel".equals(name)) {
                              Log.e("xmlchannel","channel");

                              returnval = loadChannel(parser,channelname);

                              // Returning here still runs the finally block, so the stream is
                              // closed on every path.
                              return returnval;
                          }
                          break;
                  }

                  eventType = parser.next();

              }
          } finally {
              stream.close();
          }

      return returnval;

	
}
	

	
	/**
	 * Expects the parser to be on a channel start tag and consumes tokens up to the matching
	 * channel end tag. Each item element becomes one ChannelItem in channelname's channel. Tags
	 * outside item elements are ignored.
	 */
	private Boolean loadChannel(XmlPullParser parser,String channelname) throws XmlPullParserException, IOException {
		
		SharedPreferences sp = mycontext.getSharedPreferences("favlist", Context.MODE_PRIVATE);
		SharedPreferences rp = mycontext.getSharedPreferences("recentlist", Context.MODE_PRIVATE);
    
    String[] highlight_url_result = {null,null,null,null};
    
    
     if(parser.getEventType() == XmlPullParser.START_TAG && "channel".equals(parser.getName())){
       
        
        //load all items
        
        String title= null;
        String category= null;
        String summary= null;
        String icon= null;
        String icon_full= null;
        String icon_small= null;
        String enclosure_url= null;
        String enclosurecontent= null;
        String id= null;
        String highlight_url= null;
        String highlight_content= null;
        String DarkCaption = "0";
        
         int eventType = parser.next();

          //move to items 
          while (eventType != XmlPullParser.END_TAG || !"channel".equals(parser.getName())) {
              String name = parser.getName();

              if(eventType == XmlPullParser.START_TAG && "item".equals(name)){
                
                // Every field is reset at the start of each item, so a tag missing from one item
                // does not carry over the previous item's value.
                title= null;
                category= null;
                summary= null;
                icon= null;
                icon_full= null;
                
                icon_small= null;
                enclosure_url= null;
                enclosurecontent= null;
                id= null;
                highlight_url= null;
                highlight_content= null;
                DarkCaption = "0";
                // The four highlight slots are cleared for the same reason. An item without a
                // highlight therefore gets null description and icons.
                for(int i=0;i<4;i++)
                {
                    highlight_url_result[i]=null;
                }
                  //load items
                  while (eventType != XmlPullParser.END_TAG || !"item".equals(parser.getName())) {
                       name = parser.getName();

                      if(eventType == XmlPullParser.START_TAG && "title".equals(name)){
                          // nextText leaves the parser on the closing tag, and the parser.next at
                          // the bottom of the loop then steps past it.
                          title = parser.nextText();

                      }
                      
                      if(eventType == XmlPullParser.START_TAG && "category".equals(name)){
                          category = parser.nextText();
                      }

                      if(eventType == XmlPullParser.START_TAG && "summary".equals(name)){
                          summary = parser.nextText();
                      }
                      if(eventType == XmlPullParser.START_TAG && "icon".equals(name)){
                    	  
                    	  // carousel items take their picture from image_icon
                    	  if(channelname != "Carousel")
                    	  {
                              icon = parser.nextText();
                    	  }
                          
                      }
                      
                      if(eventType == XmlPullParser.START_TAG && "icon_full".equals(name)){
                    	 
                          icon_full = parser.nextText();
                      }
                      // image_icon is read for every channel. In a non-Carousel item that has both
                      // tags, whichever of icon and image_icon comes later sets icon.
                      if(eventType == XmlPullParser.START_TAG && "image_icon".equals(name)){
                     	  icon = parser.nextText();
                       }
                      if(eventType == XmlPullParser.START_TAG && "icon_small".equals(name)){
                       	  icon_small = parser.nextText();
                        }
                      
                      if(eventType == XmlPullParser.START_TAG && "enclosure".equals(name)){
                    	  	// enclosure carries its data in attributes, not text. A missing
                    	  	// attribute comes back as null.
                    	  	enclosure_url = parser.getAttributeValue(null, "url");
                    	  	enclosurecontent = parser.getAttributeValue(null, "content");
                    	  	
                    	  	// In the carousel, enclosures must carry a content attribute, because
                    	  	// equals is called on it. Video entries take their playable link from
                    	  	// video_url instead of url.
                    	  	if(channelname.equals("Carousel") && enclosurecontent.equals("video"))
                    	  	{
                    	  		enclosure_url = parser.getAttributeValue(null, "video_url");
                    	  	}
                      }
                      if(eventType == XmlPullParser.START_TAG && "highlight".equals(name)){
                    	  
                          highlight_url = parser.getAttributeValue(null, "url");
                          
                          if(highlight_url!=null)
                          {
                        	  // Downloads and parses the highlight feed synchronously, once per
                        	  // item that has one. Slot 0 becomes Bdescription and slots 1 to 3
                        	  // become icons1 to icons3.
                        	  highlight_url_result = parseHighlightUrl(highlight_url);
                          }
                          highlight_content = parser.getAttributeValue(null, "content");
                      }
                      
                     if(eventType == XmlPullParser.START_TAG && "id".equals(name)){
                    	 id = parser.nextText();
                    	 
                      }
                     if(eventType == XmlPullParser.START_TAG && "DarkCaption".equals(name)){
                    	 DarkCaption= parser.nextText();
                      }


                      //load new token
                      eventType = parser.next();

                      
                  }
                  
           			//Add new items
           			//put into the hashmap
                      MainChannel mychannel = channelList.get(channelname);
         			
                      // The channelname argument also becomes the item's type, so every item
                      // records the channel it was parsed into. addChannel drops the item if an
                      // item with the same non-null id is already there.
                      mychannel.addChannel(loadChannelItemMedia(title , icon, icon_full, enclosure_url, enclosurecontent, category, summary,id,highlight_url,highlight_content,highlight_url_result[0],highlight_url_result[1],highlight_url_result[2],highlight_url_result[3],channelname,DarkCaption,icon_small));
                      channelList.put(channelname, mychannel);
                      
                      // Each copy is a separate ChannelItem. An item that appears in several
                      // category feeds is filed under Recently Watched only once, because
                      // addChannel compares ids.
                      if(rp.contains(id) && IsParseAllContent)
                      {
                    	  mychannel = channelList.get("Recently Watched");
             			
                          mychannel.addChannel(loadChannelItemMedia(title , icon, icon_full, enclosure_url, enclosurecontent, category, summary,id,highlight_url,highlight_content,highlight_url_result[0],highlight_url_result[1],highlight_url_result[2],highlight_url_result[3],channelname,DarkCaption,icon_small));
                          channelList.put("Recently Watched", mychannel);
                      }
                      
                      if(sp.contains(id)  && IsParseAllContent)
                      {
                    	  mychannel = channelList.get("Favorites");
               			
                          mychannel.addChannel(loadChannelItemMedia(title , icon, icon_full, enclosure_url, enclosurecontent, category, summary,id,highlight_url,highlight_content,highlight_url_result[0],highlight_url_result[1],highlight_url_result[2],highlight_url_result[3],channelname,DarkCaption,icon_small));
                          channelList.put("Favorites", mychannel);
                      }
                      
              }
              
                      //load new token
                      eventType = parser.next();
          }
     
    }
      
     return true;
  }
	
	//Fire this when adding new items
	private ChannelItem loadChannelItemMedia(String title , String icon, String icon_full, final String enclosure_url, String enclosurecontent, String category, String summary,String id,String highlighturl,String highlight_content,String Bdescription,String icons1,String icons2,String icons3,String type,String DarkCaption,String icon_small) throws XmlPullParserException, IOException{
		
     // The argument order differs from the constructor: here category comes after
     // enclosurecontent, and it is moved to the constructor's fourth position.
     return new ChannelItem(title , icon, icon_full, category, enclosure_url,enclosurecontent,summary,id,highlighturl,highlight_content,Bdescription,icons1,icons2,icons3,type,DarkCaption,icon_small);
	}
	
	/**
	 * Unlike ParseUrl, it keeps scanning after a channel element. If the document has several, the
	 * last one's result is returned. With no channel element, all four slots are null.
	 */
	private String[] parseHighlightUrl(String xmldata) throws XmlPullParserException, IOException {
		Log.e("ARTCAST","Parse");

		  XmlPullParserFactory pullParserFactory;
	      XmlPullParser parser;
	      String[] result = {null,null,null,null};

	          pullParserFactory = XmlPullParserFactory.newInstance();
	          
	          pullParserFactory.setNamespaceAware(true);
	          
	          
	          parser = pullParserFactory.newPullParser();
	          

	          URL xml = new URL(xmldata);
	          
	          InputStream stream = xml.openStream();
	          try {
	              parser.setInput(stream,null);

	              int eventType = parser.next();


	              while (eventType != XmlPullParser.END_DOCUMENT) {
	                  String name = parser.getName();

	                  switch (eventType) {
	                      case XmlPullParser.START_TAG:
	                          if ("channel".equals(name)) {
	                              result = load(parser);
	                          }
	                          break;
	                  }

	                  eventType = parser.next();

	              }
	          } finally {
	              stream.close();
	          }

	      return result;	      

	}
	
	/**
	 * Fills slots across all items of the channel, not per item. Every description overwrites slot
	 * 0, so the last one wins. Icons fill slots 1 to 3 in document order, and later icons are
	 * skipped. For example, with two items of two icons each, slots 1 and 2 come from the first
	 * item, slot 3 from the second item's first icon, and the fourth icon is dropped.
	 */
	private String[] load(XmlPullParser parser) throws XmlPullParserException, IOException {
	    
		// slot 0 holds the description, the following slots the icons
		String[] description_result = {null,null,null,null};
	    
	     if(parser.getEventType() == XmlPullParser.START_TAG && "channel".equals(parser.getName())){
	       
	        
	        //load all items
	               
	        int counter = 1;
	    	 
	         int eventType = parser.next();

	          //move to items 
	          while (eventType != XmlPullParser.END_TAG || !"channel".equals(parser.getName())) {
	              String name = parser.getName();

	              if(eventType == XmlPullParser.START_TAG && "item".equals(name)){
	                
	                  //load items
	                  while (eventType != XmlPullParser.END_TAG || !"item".equals(parser.getName())) {
	                       name = parser.getName();

	                  if(eventType == XmlPullParser.START_TAG && "description".equals(name)){
	                		description_result[0] = parser.nextText();

		                  }

	                      // The length check stops counter at 4, so a fourth icon is never written
	                      // past the end of the array.
	                      if(eventType == XmlPullParser.START_TAG && "icon".equals(name) && counter < description_result.length){
	                    	  
	                              description_result[counter] = parser.nextText();
	                              counter ++;
	                          
	                      }

	                      //load new token
	                      eventType = parser.next();

	                      
	                  }
	                  
           		
	              }
	              
	                      //load new token
	                  eventType = parser.next();
	          }
	         
	        return description_result;
	     
	    }
	     
	    return description_result;
	  }
	
	


	/**
	 * A parsed feed entry with public fields. The constructor is private, so only code in
	 * Xmlchannel creates items. rental_type and rental_price are never set by it and stay null.
	 */
	public static class ChannelItem implements Serializable {
	    
	    public String title =null;
	    public String category =null;
	    public String summary =null;
	    public String icon =null;
	    public String icon_full =null;
	    public String enclosure_url =null;
	    public String rental_type =null;
	    public String enclosurecontent =null;
	    public String rental_price =null;
	    public String id =null;
	    public String highlight_url =null;
	    public String highlight_content =null;
	    public String Bdescription =null;
	    public String icons1 =null;
	    public String icons2 =null;
	    public String icons3 =null;
	    public String type =null;
	    /**
	     * Kept as the raw tag text. The default "0" applies when the feed has no DarkCaption tag.
	     */
	    public String DarkCaption = "0";
	    public String icon_small =null;
	    
	   
	    
	    private ChannelItem(String title , String icon, String icon_full, String category, final String enclosure_url, String enclosurecontent, String summary,String id,String highlighturl,String highlight_content,String Bdescription,String icons1,String icons2,String icons3,String type,String DarkCaption,String icon_small) {
	    	this.title  =title ;
		    this.icon = icon;
		    this.icon_full = icon_full;
	        this.category =category;
	        this.enclosure_url =enclosure_url;
	        this.enclosurecontent =enclosurecontent;

	        this.summary =summary;
	        this.id =id;
	        this.highlight_url =highlighturl;
	        this.highlight_content =highlight_content;
	        this.Bdescription = Bdescription;
	        this.icons1 =icons1;
		    this.icons2 = icons2;
		    this.icons3 =icons3;
		    this.type = type;
		    this.DarkCaption =DarkCaption;
		    this.icon_small = icon_small;
	    }           

}
	
	/**
	 * A titled, ordered list of items in which the id acts as identity for adding, removing and
	 * lookup. Items with a null id are always appended and never match any lookup.
	 */
	public static class MainChannel implements Serializable {
		public String title = null;
		
	    public List<ChannelItem> items = new ArrayList<ChannelItem>();
	    
	    public MainChannel(String title)
	    {
	    	this.title = title;
	    }
	    /**
	     * Builds the same field values as getPlayList, calling the constructor directly so that
	     * category and the enclosure arguments sit in constructor order. It does nothing when an
	     * item with this name as id exists or when the image list is empty.
	     */
	    public void addPlayListItem(String playlistname,ArrayList<String> playlistimages){

	    	boolean result = true;
	    	for (int i=0; i<items.size(); i++) {
	        	ChannelItem lv = items.get(i); 
	        		if (playlistname != null && lv.id != null && lv.id.equals(playlistname) ) { 
	        			result = false;
	        		    break;
	        	    }
	        	}
	    	
	    	if(result)
	    	{
	    		if(playlistimages.size() >0)
	    		{
	    			ChannelItem mychannel = new ChannelItem(playlistname
	    					,"http://media.example/rokuthumb/" + playlistimages.get(0)
	    					,"http://media.example/large/" + playlistimages.get(0) ,
	    					"playlist",
	    					"playlist", 
	    					"slideshow",
	    					"",
	    					playlistname,
	    					"",
	    					"",
	    					"",
	    					"",
	    					"",
	    					"",
	    					"playlist",
	    					"0",
	    					null);
	    			items.add(mychannel);
	    		}
	    	}
	    	
	    }
	    
	    /**
	     * A linear scan over all items on each add. The first item with a given id is kept, and
	     * later duplicates are dropped.
	     */
	    public void addChannel(ChannelItem channelitem){
	    	
	    	boolean result = true;
	    	for (int i=0; i<items.size(); i++) {
	        	ChannelItem lv = items.get(i); 
	        		if (channelitem.id != null && lv.id != null && lv.id.equals(channelitem.id) ) { 
	        			result = false;
	        		    break;
	        	    }
	        	}
	    	
	    	if(result)
	    	{
	    		items.add(channelitem);
	    	}
	    	
	    	
	    }
	    /**
	     * Removes only the first item with a matching id. The break also avoids continuing the
	     * index loop over a list that has just shifted.
	     */
	    public void removeChannel(String itemid){
	    	for (int i=0; i<items.size(); i++) {
	        	ChannelItem lv = items.get(i); 
	        		if (itemid != null && lv.id != null && lv.id.equals(itemid) ) { 
	        			items.remove(i);
	        		    break;
	        	    }
	        	}
	    	
	    }
	    
	    /**
	     * Returns false for a null itemid, and also when no item has a matching non-null id.
	     */
	    public boolean CheckIdExists(String itemid){
	    	for (int i=0; i<items.size(); i++) {
	        	ChannelItem lv = items.get(i); 
	        		if (itemid != null && lv.id != null && lv.id.equals(itemid) ) { 
	        			return true;
	        			
	        	    }
	        	}
	    	return false;
	    }
	    
	    /**
	     * Returns the first item with a matching id, or null when itemid is null or nothing
	     * matches.
	     */
	    public ChannelItem getItem(String itemid){
	    	for (int i=0; i<items.size(); i++) {
	        	ChannelItem lv = items.get(i); 
	        		if (itemid != null && lv.id != null && lv.id.equals(itemid) ) { 
	        			return lv;
	        			
	        	    }
	        	}
	    	return null;
	    }
	    
	    public int GetContentSize()
	    {
	    	return items.size();
	    }
	}

}
