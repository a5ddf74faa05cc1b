/*
 * Builds a fixed instruction screen: a Form of text and four bundled images. The parent is set as
 * its command listener and handles the back command. Everything is built in the constructor, and
 * destroy only drops the item fields.
 */
package RalriRel;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class Guide
{
	public Form guideForm = new Form("Anleitung");
	private StringItem guideStringDes; //Beschreibung des Ziels
	private StringItem guideStringSperms; //Beschreibung für Bonus Spermien
	private StringItem guideStringVirus; //Beschreibung Viren
	private ImageItem guideImgControls; //Kontrolle
	private ImageItem guideImgSperms; //Kontrolle Bonus spermien
	private ImageItem guideImgSpermsB; //Kontrolle für Bonus sperm
	private ImageItem guideImgVirus; //Viren
	
	public Guide(ctSperm parent)
	{
		// The parent must be a CommandListener; it receives the back command added at the end of
		// the constructor.
		guideForm.setCommandListener(parent);
		guideStringDes=new StringItem("","Du musst so viele Spermien fangen wie möglich. Alles was du fängst gibt Punkte. Hast du alle 9 Level geschafft, beginnst Du wieder von vorne mit einer höheren Schwierigkeitsstufe.");
		// Layout value 1 is Item.LAYOUT_LEFT; if the image file cannot be read, the image passed
		// here is null.
		guideImgControls=new ImageItem("Steuerung:",LoadImage("/RalriRel/res/ui/guide.png"),1,"Kontrollen");
		guideStringSperms=new StringItem("Spermien:","Besondere Spermien geben dir Super- Kondome. Du kannst sie mit der zugehörigen Taste aktivieren.");
		guideImgSperms=new ImageItem("",LoadImage("/RalriRel/res/ui/guide2.png"),1,"Spermien");
		guideImgSpermsB=new ImageItem("",LoadImage("/RalriRel/res/ui/guide3.png"),1,"Spermien");
		guideImgVirus=new ImageItem("",LoadImage("/RalriRel/res/ui/guide4.png"),1,"Viren");
		guideStringVirus=new StringItem("Viren:","Lass keinen Virus durch! Achtung: Manche Viren haben Nebenwirkungen!");
		// Append order sets display order, which differs from creation order: goal, controls,
		// viruses, then special sperms.
		guideForm.append(guideStringDes);
		guideForm.append(guideImgControls);
		guideForm.append(guideStringVirus);
		guideForm.append(guideImgVirus);
		guideForm.append(guideStringSperms);
		guideForm.append(guideImgSperms);
		guideForm.append(guideImgSpermsB);
		guideForm.addCommand(ctSperm.Cmd_BackfromGuide);
	}
	
	/**
	 * Returns null instead of throwing when the resource cannot be read.
	 */
	private Image LoadImage(String file)
	{
		Image img=null;		
		try{img=Image.createImage(file);}catch (IOException e) {}
		return img;
	}
	/**
	 * The items stay appended to guideForm, so they remain reachable as long as the form is.
	 */
	public void destroy()
	{		
		this.guideStringDes=null;
		this.guideStringSperms=null;
		this.guideStringVirus=null;
		this.guideImgControls=null;
		this.guideImgSperms=null;
		this.guideImgSpermsB=null;
		this.guideImgVirus=null;
	}//destroy
}
