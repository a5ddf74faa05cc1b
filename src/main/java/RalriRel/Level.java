package RalriRel;

import java.io.InputStream;

import javax.microedition.io.Connector;

public class Level implements Runnable
{
	//-----------------------------------------Attributes---------------------------------------
    //------------------------------------------------------------------------------------------
	//publics:
	public int bgSpeed; //Hintergrund bewegung pro zyklus *16 -> flüssiger sspeed
	public int seqTime; //zeit in zyklen bis zum sequenzwechsel
	public int sSeqOffset,vSeqOffset; //abtand zwischen sperms und viren
	public int sSeqYVarity,vSeqYVarity; // varianz der Y position
	public int sSeqTumb,vSeqTumb; //varianz der Richtung beim fallen
	public int sSeqSpeed,vSeqSpeed; //delta der sprite geschwindigkeit während der sequenz - PLUS der Wert einer höheren schwierigkeit
	public int actualLvl=-1; //indicator für aktuelles level
	public int difficulty=1; //indicator für contest
	public int progress = 0; //indicator für loading prograss
	private final static int maxSeqCount=10; //max 10 sequnezen
	public boolean loading = false;
	public int loadedLvl=-1; // indic welches lvl bereit_geladen ist -> bloß nicht 2x laden
	public boolean endReached = false;
	private int seq=0; //sequenz index
	private int seqCount=5; //anzahl der sequenzen (-2 für "leeres_level")
	public final static int bgHeight=9;
	public int bgWidth=30;
	public int bgWidthSec=30;
	public int endWidth=6;
	public final static int bgTiles=15;
	public int looknFeel=0; // (0: dunkel; 1: urban; 2: planet; 3: toxisch)
	public int looknFeelSec=0; // sekundäres für loadingscreen
	public byte[] bgMap=new byte[(bgWidth)*bgHeight];
	public byte[] bgMapBuffer=new byte[(bgWidth)*bgHeight];
	public byte[] bgMapSec=new byte[(bgWidthSec)*bgHeight];
	public byte[] endMap=new byte[endWidth*bgHeight];
	public boolean lvlFinished=false;
	//Sequenzen welche es innerhalb dieses Level gibt (kommt immer 2 mal vor, damit finale bloß eintretten kann wenn gefüllt)
	public byte[] sOffset=new byte[maxSeqCount];
	public byte[] vOffset=new byte[maxSeqCount];
	public byte[] speed=new byte[maxSeqCount];
	public byte[] sSpeed=new byte[maxSeqCount];
	public byte[] vSpeed=new byte[maxSeqCount];
	public byte[] sTumb=new byte[maxSeqCount];
	public byte[] vTumb=new byte[maxSeqCount];
	public byte[] sYVarity=new byte[maxSeqCount];
	public byte[] vYVarity=new byte[maxSeqCount];
	public int[] length=new int[maxSeqCount];
	public byte[] sTypes=new byte[32]; // Type ist index des Sperm icons
	public byte[] vTypes=new byte[32]; // Type ist index des Viren icons
	
	//-----------------------------------------Methods---------------------------------------
    //---------------------------------------------------------------------------------------
	//internals:
	
	//loading
	public synchronized void run()
	{		
			seq=0;		
		if(loadedLvl != actualLvl)// neues lvl -> infilereade
		{
			loading=true;
			int pos = 0; //in data
			int slot=0; //in line
			int slotValue=0; //number in linecleared
			progress = 0;
			String slotString=""; //slot as string
			String header = ""; //LINETYPE
			String lowHeader=""; //low header
			String data = new String();//file line		
			try
			{
			InputStream IS = Connector.openInputStream("resource:RalriRel\\res\\lvl"+String.valueOf(actualLvl)+".dat");
			for (int i = 0; i < Level.bgTiles; i++) //15 Kopfzeilen
			{		
				slot=0;
				pos=0;					
				data = readStr(IS);
				while(true)
				{
					char ch = data.charAt(pos++); //ch
					if(ch!=',' && ch!=';')slotString+=ch;
					if(ch==',' || ch==';')
					{
						 slotValue=Integer.parseInt(slotString);
						switch(i)
						{
							case 0:
								seqCount=slotValue;
							break;
							case 1:
								looknFeel=slotValue;
							break;
							case 2:
								looknFeelSec=slotValue;
							break;
							case 3:
								speed[slot]=(byte)slotValue;
							break;
							case 4:
								length[slot]=slotValue;
							break;
							case 5:
								sOffset[slot]=(byte)slotValue;
							break;
							case 6:
								vOffset[slot]=(byte)slotValue;
							break;
							case 7:
								sSpeed[slot]=(byte)slotValue;
							break;
							case 8:
								vSpeed[slot]=(byte)slotValue;
							break;
							case 9:
								sTumb[slot]=(byte)slotValue;
							break;
							case 10:
								vTumb[slot]=(byte)slotValue;
							break;
							case 11:
								sYVarity[slot]=(byte)slotValue;
							break;
							case 12:
								vYVarity[slot]=(byte)slotValue;
							break;
							case 13:
								sTypes[slot]=(byte)slotValue;
							break;
							case 14:
								vTypes[slot]=(byte)slotValue;
								break;
						}//switch
						slot++;
						slotValue=0;
						slotString="";
						if(ch==';')
						{
							progress+=2;
							Runtime.getRuntime().gc();
							break;//ende zeile
						}
					}//,;
				}//while
			}//for
			//for bgMap (Kartenzeichen samt Zeilenenden)
			byte[] mapData = readByteArray(IS,289);
			loadIntoMap(bgMap, looknFeel, mapData);
			for(int i = 0; i < bgMap.length; i++)
			{
				bgMapBuffer[i] = bgMap[i];
			}
			progress=36; //0,75 -> 36
			Runtime.getRuntime().gc();
			//sec Map
			mapData = readByteArray(IS,289);
			loadIntoMap(bgMapSec, looknFeelSec, mapData);
			progress=40; //0,83 -> 40
			Runtime.getRuntime().gc();
			//end map
			mapData = readByteArray(IS,73);
			loadIntoMap(endMap, looknFeel, mapData);
			progress=47; //0,98 -> 47
			IS.close();
			IS=null;
			Runtime.getRuntime().gc();
			}//try
			catch(Exception e)
			{
				System.out.println(e);
			}
			loading=false;
			loadedLvl=actualLvl;
			endReached=false;
		}// -> stop				
		else // load des geladenen (meist preloaded) buffer
		{
			loadBuffer();
		}
		//setzt erste sequenz
		loadSequence(seq);
	}//run
	
	public void loadBuffer()
	{
		for(int i = 0; i < bgMap.length; i++)
		{
			bgMap[i] = bgMapBuffer[i];
		}
	}//loadbuffer
	
	//setzt ;geparste file (byte stream) in map
	public void loadIntoMap(byte[] map, int offset, byte[] mapData)
	{
		byte slotValue=0; //number in linecleared
		int pos = 0; //in data
		for(int i=0; i<mapData.length; i++)
		{
			slotValue = parseToByte(mapData[i]);				
			if(slotValue > -1)
			{
				if(slotValue > 2) slotValue += bgTiles * offset;
				map[pos] = slotValue;
				pos++;
			}
		}//for
	}//LoadIntoMap
	
	//----------Util-----------------
	
	private String readStr(InputStream is) throws Exception
	{
		String s = "";
		byte[] b = new byte[1];b[0]=0;
		try{
		for (int i=0; b[0] != ';'&& i <300; i++)
		{	
			is.read(b);
			if (b[0] != 13 && b[0] != 10)s += (char)b[0];
		}
		is.read();//rest loeschen
		}//try
		catch(Exception ex)
		{
			System.out.println(ex);
		}
		return s;
	}
	
	private byte[] readByteArray(InputStream is, int bytes) throws Exception
	{
		byte[] b = new byte[bytes];
		try{
			for(int n=0,r;n<bytes && (r=is.read(b,n,bytes-n))>0;n+=r);
		}//try
		catch(Exception ex)
		{
			System.out.println("Within readByteArray: "+ex);
		}
		return b;
	}//readByteArray
	
	private byte parseToByte(byte b)
	{
		byte slotValue=-1;
		switch((char)b)
		{
			case'.':slotValue=0;break;
			case'/':slotValue=5;break;
			case'\\':slotValue=4;break;
			case'F':slotValue=11; break;
			case'X':slotValue=3; break;
			case'Y':slotValue=9; break;
			case'I':slotValue=10; break;
			case'O':slotValue=12; break;
			case'H':slotValue=13; break;
			case'T':slotValue=8; break;
			case'J':slotValue=6; break;
			case'L':slotValue=7; break;
			case')':slotValue=14; break;
			case'(':slotValue=15; break;
			case'-':slotValue=16; break;
			case'|':slotValue=17; break;
			default:slotValue=-1; break;
		}
		return slotValue;
	}
	
	//lädt sequenseeigenschaften nach indixe
	public void loadSequence(int num)
	{
		bgSpeed=speed[seq];
		seqTime=length[seq];
		sSeqOffset=sOffset[seq]/difficulty;
		vSeqOffset=vOffset[seq]/difficulty;
		sSeqYVarity=sYVarity[seq];
		vSeqYVarity=vYVarity[seq];
		sSeqTumb=sTumb[seq];
		vSeqTumb=vTumb[seq];
		sSeqSpeed=sSpeed[seq]+(difficulty-1)*16;
		vSeqSpeed=vSpeed[seq]+(difficulty-1)*16;
	}//loadSEQ
	
	//returns wahrheit? bei lvl ende
	//degradiert sequenz taktung
	public boolean Step()
	{
		seqTime--;
		if(seqTime<0)//sequenz um
		{
			seq++;
			if(seq==seqCount-2)//letzte aktions seq -> finale vorbereiten
			{
				endReached=true;
				loadSequence(seq);//verändert seqTime
			}
			else if(seq>=seqCount)return true;
			else loadSequence(seq);
		}//if<0
		return false;
	}
	
	//schreibt die end map in bgMap und setzt die restzeit
	public void DrawEnd(int bgPosition)
	{
		int pos=((bgPosition>>4)-32-((endWidth)*8))%((bgWidth)*8)/8; //start tiles para
		if(pos<0)pos+=bgWidth;
		seqTime=(24+(endWidth*8)<<4)/bgSpeed;
		for(int i=0;i<bgHeight;i++) //für jede Zeile i
		{
			for(int j=0;j<endWidth;j++)
			{
				bgMap[pos]=endMap[j+i*endWidth];
				pos++;
				if(pos>=(i+1)*bgWidth)pos-=bgWidth;//gehe an anfang der Zeile
			}//j
			pos+=(bgWidth-endWidth);
			if(pos<(i+1)*bgWidth)pos+=bgWidth;
		}//i -> for zeile
	}//DrawEnd
}//Level
