/*
 * Shows a menu for picking one track from the cup in the static curCup, with that track's lap
 * count and best times and, when networked is set, one trophy per difficulty. loadResources builds
 * two stages (the background alone, then everything else), loads textures and fills the carousel,
 * while createObjects loads the background, frame and panel images. onFocus positions the nodes
 * from the screen size. Moving the carousel calls onDetach, which wraps the index and rewrites the
 * labels and trophy icons; reset returns the selection to track 0. Back sets the next screen to
 * caller, while accept hands the chosen track and cup to RaceScene through static fields and moves
 * on to the class menu.
 */
package app.race;

import java.io.IOException;
import java.text.DecimalFormat;

import app.assets.GameContext;
import app.assets.ResourceManager;
import app.assets.Scene;
import app.assets.Screen;
import app.career.cups.Cup;
import records.PlayerRecord;
import app.errors.GameException;
import app.input.TouchEvent;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.ui.scene.Carousel;
import app.ui.scene.GlRootStage;
import app.ui.scene.NodeBehavior;
import app.ui.scene.TextButton;
import app.ui.scene.UiNode;
import game.GameConfig;
import game.GameManager;

public final class TrackSelectMenu extends Scene implements NodeBehavior
{


    /**
     * Keeps the engine's config, so the engine must be a GameManager; any other GameContext makes
     * the cast throw ClassCastException.
     */
    public TrackSelectMenu( GameContext engine )
    {

        super(engine);


        this.settings= ((GameManager) engine).config;



    }//construtor


    /**
     * Cup whose tracks are listed. loadResources, onFocus, reset and onDetach all read it, so it
     * has to be set before this screen loads, and it needs at least one track.
     */
    public static Cup curCup;

    /**
     * When true, the trophy icons and their difficulty labels are shown and the race starts
     * networked with saving off. When false they are hidden and saving is allowed.
     */
    public static boolean networked;

    /**
     * interface1 goes into scene slot 0 and holds only the background; interface2 goes into slot 1
     * and holds every other node.
     */
    public GlRootStage interface1,interface2;


    public SceneNode2 backgroundImage = new SceneNode2( null , 0 , 0 , 0) ,
                     controlPanel = new SceneNode2() ,
                     frameImage = new SceneNode2();

    public SceneNode2 trophyIconOne = new SceneNode2( null , 0 , 0 , 0);
    public SceneNode2 trophyIconTwo = new SceneNode2( null , 0 , 0 , 0);
    public SceneNode2 trophyIconThree = new SceneNode2( null , 0 , 0 , 0);

    /**
     * Chosen by a track's trophy ranks: 3 gives gold, 2 silver and 1 bronze, and any other value
     * gives noTrophyIcon.
     */
    public ImageTexture noTrophyIcon , goldTrophyIcon , silverTrophyIcon , bronzeTrophyIcon;


    public TextLabel   easyLabel = new TextLabel( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_easy), 0 , 0),
                  normalLabel = new TextLabel( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_normal), 0 , 0),
                  hardLabel = new TextLabel( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_hard), 0 , 0),
                  difficultyLabel = new TextLabel( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_curDiff)+" "+Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_easy), 0 , 0),
                  headerLabel = new TextLabel( "" , 0 , 0) ,
                  titleLabel = new TextLabel( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.track_selection) , 0 , 0) ,
                  rowLabel1 = new TextLabel( "1" , 0 , 0) ,
                  rowLabel2 = new TextLabel( "2" , 0 , 0) ,
                  rowLabel3 = new TextLabel( "3" , 0 , 0) ,
                  rowLabel4 = new TextLabel( "4" , 0 , 0);

    public TextButton backButton = new TextButton( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_back) , 200f , 30f ),
                      acceptButton = new TextButton( Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_accept) , 200f , 30f );

    /**
     * rowCount is read as the selected track index and columnCount as the index before the last
     * move. onDetach compares the two to find the direction of a move.
     */
    public Carousel trackSelector;


    /**
     * Pads each time part to at least two digits, so 5 seconds prints as 05; values of 100 or more
     * print with three digits.
     */
    public DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * When true, the rows show a fixed lap count of 3 and the best trial time instead of the lap
     * and race times.
     */
    public static boolean traialType;

    /**
     * Name of the screen that both the back button and the back key return to.
     */
    public static String caller;

    /**
     * Read for difficulty, which reset maps 0, 1 and 2 to easy, normal and hard, and for
     * playerName in the header.
     */
    public GameConfig settings;


    /**
     * Raw touches are ignored here; the buttons and carousel report through the listeners added in
     * loadResources.
     */
    @Override
    public final void onScreenTouch( TouchEvent event){}

/**
 * Lays out the nodes as fractions of the screen size, then adds one carousel item per track. It
 * uses trackSelector, so it must run after loadResources; reset also calls it at its end.
 */
@Override
public final void onFocus()
{
    backgroundImage.sizeXScale = Screen.screenWidth;
    backgroundImage.sizeYScale = Screen.screenHeight;
    backgroundImage.posX = 0f;
    backgroundImage.posY = 0f;

    titleLabel.setTextSize(Screen.screenHeight*.12f);

    titleLabel.posX = Screen.screenWidth*.7f*.5f;
    titleLabel.posY = titleLabel.textSize;
    titleLabel.alignment = 2;

    controlPanel.sizeXScale = Screen.screenWidth*.46f;
    controlPanel.sizeYScale = Screen.screenHeight*.45f;
    controlPanel.posX = Screen.screenWidth*.6f;
    controlPanel.posY = -Screen.screenHeight*.45f*.5f;

    headerLabel.setTextSize(Screen.screenHeight*.08f);
    headerLabel.posX = Screen.screenWidth*.8f;
    headerLabel.posY = Screen.screenHeight*.1f;
    headerLabel.alignment = 2;

    // Worked example on a 1000 px tall screen: title text of 120 sits at y 120, so topSpace is
    // 240. The remaining 760 splits into eight segments of 95, which puts the rows at 430, 525,
    // 620 and 715.
    float topSpace = titleLabel.posY+titleLabel.textSize,
          emptySpace = Screen.screenHeight-topSpace,
          segmentHeight = emptySpace/8;

    frameImage.posX = 0;
    // The frame starts 5% of the height above topSpace, and its height adds those 5% back, so it
    // always reaches the bottom edge.
    frameImage.posY = topSpace - Screen.screenHeight*.05f;
    frameImage.sizeXScale = Screen.screenWidth;
    frameImage.sizeYScale = (Screen.screenHeight-topSpace) +Screen.screenHeight*.05f;

    trackSelector.posX = 0;
    trackSelector.posY = topSpace;
    trackSelector.sizeYScale = segmentHeight*.9f;
    trackSelector.sizeXScale = Screen.screenWidth;

    rowLabel1.posX = Screen.screenWidth*.1f;
    rowLabel1.posY = topSpace+segmentHeight*2f;
    rowLabel1.setTextSize(segmentHeight*.65f);

    rowLabel2.posX = Screen.screenWidth*.1f;
    rowLabel2.posY = topSpace+segmentHeight*3f;
    rowLabel2.setTextSize(segmentHeight*.65f);

    rowLabel3.posX = Screen.screenWidth*.1f;
    rowLabel3.posY = topSpace+segmentHeight*4f;
    rowLabel3.setTextSize(segmentHeight*.65f);

    rowLabel4.posX = Screen.screenWidth*.1f;
    rowLabel4.posY = topSpace+segmentHeight*5f;
    rowLabel4.setTextSize(segmentHeight*.65f);

    // Icons are a fifth of 38% of the width, and the trophies step by 1.5 icons from 0.55 width.
    // On a 1000 px wide screen the icon is 76, so the trophies sit at 550, 664 and 778, with half
    // an icon between them.
    float iconSize = Screen.screenWidth*.38f/5;

    difficultyLabel.posX = Screen.screenWidth*.55f+iconSize*1f+iconSize*.5f;
    difficultyLabel.posY = topSpace+segmentHeight*5.5f ;
    difficultyLabel.setTextSize(segmentHeight*.65f);
    difficultyLabel.alignment = 2;

    // easy difficulty trophy

    trophyIconOne.posX = Screen.screenWidth*.55f+iconSize*0;
    trophyIconOne.posY = trackSelector.posY;
    trophyIconOne.sizeXScale = iconSize;
    trophyIconOne.sizeYScale = iconSize;

    // Each difficulty label is moved half an icon right and down from its trophy's corner, which
    // puts it on the trophy's centre.
    easyLabel.posX = Screen.screenWidth*.55f+iconSize*0+iconSize*.5f;
    easyLabel.posY = trackSelector.posY+iconSize*.5f;
    easyLabel.setTextSize(segmentHeight*.8f);
    easyLabel.alignment = 2;




    // normal difficulty trophy

    trophyIconTwo.posX = Screen.screenWidth*.55f+iconSize*1.5f;
    trophyIconTwo.posY = trackSelector.posY;
    trophyIconTwo.sizeXScale = iconSize;
    trophyIconTwo.sizeYScale = iconSize;

    normalLabel.posX = Screen.screenWidth*.55f+iconSize*1.5f+iconSize*.5f;
    normalLabel.posY = trackSelector.posY+iconSize*.5f;
    normalLabel.setTextSize(segmentHeight*.80f);
    normalLabel.alignment = 2;




    // hard difficulty trophy

    trophyIconThree.posX = Screen.screenWidth*.55f+iconSize*3;
    trophyIconThree.posY = trackSelector.posY;
    trophyIconThree.sizeXScale = iconSize;
    trophyIconThree.sizeYScale = iconSize;

    hardLabel.posX = Screen.screenWidth*.55f+iconSize*3+iconSize*.5f;
    hardLabel.posY = trackSelector.posY+iconSize*.5f;
    hardLabel.setTextSize(segmentHeight*.80f);
    hardLabel.alignment = 2;


    backButton.posX = Screen.screenWidth*.02f;
    // Both buttons start 15% of the height above the bottom and are 12% tall, leaving a 3% margin
    // below.
    backButton.posY = Screen.screenHeight-Screen.screenHeight*.15f;
    backButton.sizeYScale =Screen.screenHeight*.12f;
    backButton.sizeXScale =Screen.screenWidth*.3f;
    backButton.setTextSize(Screen.screenHeight*.07f);

    acceptButton.posX = Screen.screenWidth*.68f;
    acceptButton.posY = Screen.screenHeight-Screen.screenHeight*.15f;
    acceptButton.sizeYScale =Screen.screenHeight*.12f;
    acceptButton.sizeXScale =Screen.screenWidth*.3f;
    acceptButton.setTextSize(Screen.screenHeight*.07f);

    // Each item gets its array position as index, the track name as text and the position as a
    // string.
    for( int i = 0  ; i < curCup.tracks.length ; i++ )trackSelector.addItem(i,curCup.tracks[i].name,""+i);

    backButton.text.alignment = 2;
    acceptButton.text.alignment = 2;

}

    /**
     * Returns the selection to the first track and refreshes its labels through onDetach. It then
     * sets the difficulty text and trophy visibility and lays everything out again with onFocus.
     */
    @Override
    public final void reset()
    {

        // With both at zero, onDetach sees a difference other than 1, so direction stays -1 and
        // index 0 is shown as long as the cup has a track.
        trackSelector.rowCount = 0;
        trackSelector.columnCount = 0;

        onDetach(trackSelector);

        // Only difficulty values 0, 1 and 2 change the text; any other value keeps the label from
        // before.
        if( settings.difficulty==0 )
            difficultyLabel.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_curDiff)+" "+Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_easy));
        if( settings.difficulty==1 )
            difficultyLabel.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_curDiff)+" "+Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_normal));
        if( settings.difficulty==2 )
            difficultyLabel.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_curDiff)+" "+Screen.getString(net.po.pequenosvelozesttrdemo.R.string.gen_hard));

        if( networked == false )
        {

            trophyIconOne.enabled = false;
            trophyIconTwo.enabled = false;
            trophyIconThree.enabled = false;

            easyLabel.enabled = false;
            normalLabel.enabled = false;
            hardLabel.enabled = false;

        }
        else
        {

            trophyIconOne.enabled = true;
            trophyIconTwo.enabled = true;
            trophyIconThree.enabled = true;

            easyLabel.enabled = true;
            normalLabel.enabled = true;
            hardLabel.enabled = true;

        }


         // The selection was just reset to 0, so the icons come from the first track's trophy
         // ranks.
         if( networked == true )
         {

            trophyIconOne.bounds = noTrophyIcon;

            PlayerRecord[] tracks = curCup.tracks;

            if( tracks[0].easyTrophy == 3 )
            {
                trophyIconOne.bounds = goldTrophyIcon;
            }
            if( tracks[0].easyTrophy == 2 )
            {
                trophyIconOne.bounds = silverTrophyIcon;
            }
            if( tracks[0].easyTrophy == 1 )
            {
                trophyIconOne.bounds = bronzeTrophyIcon;
            }

            trophyIconTwo.bounds = noTrophyIcon;

            if( tracks[0].normalTrophy == 3 )
            {
                trophyIconTwo.bounds = goldTrophyIcon;
            }
            if( tracks[0].normalTrophy == 2 )
            {
                trophyIconTwo.bounds = silverTrophyIcon;
            }
            if( tracks[0].normalTrophy == 1 )
            {
                trophyIconTwo.bounds = bronzeTrophyIcon;
            }

            trophyIconThree.bounds = noTrophyIcon;

            if( tracks[0].hardTrophy == 3 )
            {
                trophyIconThree.bounds = goldTrophyIcon;
            }
            if( tracks[0].hardTrophy == 2 )
            {
                trophyIconThree.bounds = silverTrophyIcon;
            }
            if( tracks[0].hardTrophy == 1 )
            {
                trophyIconThree.bounds = bronzeTrophyIcon;
            }

         }


        onFocus();

    }//release


    /**
     * Builds both stages, loads the arrow, trophy and button textures, fills the carousel and
     * selects the first track. curCup must already be set, and any texture failure is printed and
     * then rethrown as GameException.
     */
    @Override
    public final void loadResources()
    {

        interface1 = new GlRootStage(0);
        interface2 = new GlRootStage(0);


        ImageTexture trackLeftArrow = null , trackRightArrow = null , trackLeftArrowFfocus = null , trackRightArrowFfocus = null;

        ImageTexture backImageFocus = null;



        try
        {

            trackRightArrow = ResourceManager.loadTexture("right.png");
            trackLeftArrow = ResourceManager.loadTexture("left.png");

            trackRightArrowFfocus = ResourceManager.loadTexture("right_f.png");
            trackLeftArrowFfocus = ResourceManager.loadTexture("left_f.png");

            noTrophyIcon = ResourceManager.loadTexture("trophynn.png");
            goldTrophyIcon = ResourceManager.loadTexture("trophygd.png");
            silverTrophyIcon = ResourceManager.loadTexture("trophysl.png");
            bronzeTrophyIcon = ResourceManager.loadTexture("trophybr.png");

            backImageFocus = ResourceManager.loadTexture("bts.png");

        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new GameException(e);
        }




        // Registering this scene as listener is what routes carousel moves to onDetach.
        trackSelector = new Carousel(8);
        trackSelector.addListener(this);

        trackSelector.addLeftHandler(trackLeftArrow);
        trackSelector.addRightHandler(trackRightArrow);

        trackSelector.addLeftView(trackLeftArrowFfocus);
        trackSelector.addRightView(trackRightArrowFfocus);

        trackSelector.spacing = Screen.screenWidth*.1f;

        // The items are added before the selection is zeroed and onDetach runs, so the first
        // track's rows are filled from the start.
        for( int i = 0  ; i < curCup.tracks.length ; i++ )trackSelector.addItem(i,curCup.tracks[i].name,""+i);

        trackSelector.rowCount = 0;
        trackSelector.columnCount = 0;

        onDetach(trackSelector);

        trackSelector.itemGap = Screen.screenWidth*.06f;

        interface1.addNode( backgroundImage );

        interface2.addNode( frameImage );
        interface2.addNode( controlPanel );

        interface2.addNode( titleLabel );
        interface2.addNode( headerLabel );
        interface2.addNode( trackSelector );

        interface2.addNode( rowLabel1 );
        interface2.addNode( rowLabel2 );
        interface2.addNode( rowLabel3 );

        interface2.addNode(backButton);
        interface2.addNode(acceptButton);

        interface2.addNode( trophyIconOne );
        interface2.addNode( trophyIconTwo );
        interface2.addNode( trophyIconThree );

        interface2.addNode( difficultyLabel );


        interface2.addNode( easyLabel );
        interface2.addNode( normalLabel );
        interface2.addNode( hardLabel );



        // Both buttons share the same focus texture.
        backButton.setStateImages( backImageFocus );

        acceptButton.setStateImages( backImageFocus );

        backButton.addListener(this);
        acceptButton.addListener(this);

        // The background stage takes slot 0 and the interface stage slot 1.
        this.setScene( 0 , interface1 );
        this.setScene( 1 , interface2 );
        this.invalidateScenes();
        this.needsReload = true;

    }//loadResources


    /**
     * Only the two buttons are asked to reload here; the textures held in this scene's fields are
     * left as they are.
     */
    @Override
    public final void unloadResources()
    {


        backButton.reloadResources();
        acceptButton.reloadResources();
    } //unloadResources


    @Override
    public final void reloadResources() {}


    /**
     * Any key other than code 4 is ignored.
     */
    @Override
    public final void onKeyDown( app.input.KeyInput event )
    {

         // key code 4 is the back key
         if( event.getKeyCode()==4 )
         {

             host.nextScreen = caller;

         }

    }


    /**
     * Only backButton and acceptButton are handled; nodes other than these two do nothing.
     */
    @Override
    public final void onApply( UiNode node )
    {

        if( node == backButton )
        {
            host.nextScreen = caller;
        }//if

        if( node == acceptButton )
        {

            // onDetach has already wrapped rowCount into the track range, so it indexes
            // curCup.tracks directly.
            int index = trackSelector.rowCount;

            // RaceScene receives the chosen track record and its cup through static fields, not
            // through arguments.
            RaceScene.cameraState = curCup.tracks[index];
            RaceScene.inputState = curCup;

            // Networked races can't be saved while local ones can, and neither kind starts in
            // replay.
            if( networked == true )
            {

                RaceScene.inReplay = false;
                RaceScene.isNetworked = true;
                RaceScene.canSave = false;

            }
            else
            {

                RaceScene.inReplay = false;
                RaceScene.isNetworked = false;
                RaceScene.canSave = true;

            }

            CarSelectScreen.career = null;

            ClassSelectMenu.trackMenuId = "trackMenu";
            host.nextScreen = "classMenu";

        }//if


    }//onApply


    /**
     * Runs after carousel moves as well as from reset and loadResources. It wraps the index,
     * splits the stored times into minutes, seconds and hundredths, and rewrites the row labels
     * and trophy icons for the selected track.
     */
    @Override
    public final void onDetach( UiNode node )
    {

        if( node == trackSelector )
        {

            int index = trackSelector.rowCount,direction = -1;

            // Only a step of exactly +1 from the previous index counts as forward; any other
            // difference is treated as backward.
            if( index-trackSelector.columnCount==1 ) direction = 1;

            // Past the end, a forward move wraps to 0 and anything else goes to the last track.
            // With 4 tracks, moving right from 3 gives rowCount 4 and columnCount 3, so the step
            // is 1 and index becomes 0. Both counters then take the new index, so the next move is
            // compared against it.
            if( index >= curCup.tracks.length )
            {

                if( direction > 0 ) index = 0; else index = curCup.tracks.length-1;

                trackSelector.rowCount = index;
                trackSelector.columnCount = index;

            }

            long bestRacetime = curCup.tracks[index].bestLapTime;

            // Times are split as milliseconds. For 83456, minutes are 1, seconds are
            // (83456-60000)/1000 = 23 and hundredths are (83456-60000-23000)/10 = 45, shown as
            // 01:23:45.
            long racetimeMinutes = bestRacetime / 60000;

            long racetimeSeconds = (bestRacetime - (60000*racetimeMinutes) )/1000;

            long racetimeFraction = (bestRacetime - (60000*racetimeMinutes) - (1000*racetimeSeconds)) / 10;



            // The trial time and race time below go through the same split as the lap time.
            long racetime = curCup.tracks[index].bestTrialTime / 1;

            long racetimeMinutes2 = racetime / 60000;

            long racetimeSeconds2 = (racetime - (60000*racetimeMinutes2) )/1000;

            long racetimeFraction2 = (racetime - (60000*racetimeMinutes2) - (1000*racetimeSeconds2)) / 10;



            long racetimeV = curCup.tracks[index].bestRaceTime / 1;

            long racetimeMinutesV = racetimeV / 60000;

            long racetimeSecondsV = (racetimeV - (60000*racetimeMinutesV) )/1000;

            long racetimeFractionV = (racetimeV - (60000*racetimeMinutesV) - (1000*racetimeSecondsV)) / 10;


            if( traialType == true )
            {

                // Trial mode always shows 3 laps instead of the track's own lap count.
                rowLabel1.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.race_laps)+""+(3));

                // All three parts at zero mean no time is stored. Any time under 10 ms also splits
                // to zeros and shows dashes.
                if( racetimeMinutes2 == 0 && racetimeSeconds2 == 0 && racetimeFraction2 == 0 )
                {
                    rowLabel2.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.game_best_t)+" --:--:--");
                }
                else
                {
                    rowLabel2.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.game_best_t)+""+timeFormat.format(racetimeMinutes2)+":"+timeFormat.format(racetimeSeconds2)+":"+timeFormat.format(racetimeFraction2));
                }


                rowLabel3.setText("");

            }
            else
            {

                // lastLapIndex counts from zero, so the lap count shown is one higher.
                rowLabel1.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.race_laps)+""+(curCup.tracks[index].lastLapIndex+1));

                if( racetimeMinutes == 0 && racetimeSeconds == 0 && racetimeFraction == 0 )
                {
                    rowLabel2.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.game_best_l)+" --:--:--");
                }
                else
                {
                    rowLabel2.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.game_best_l)+""+timeFormat.format(racetimeMinutes)+":"+timeFormat.format(racetimeSeconds)+":"+timeFormat.format(racetimeFraction));
                }


                if( racetimeMinutesV == 0 && racetimeSecondsV == 0 && racetimeFractionV == 0 )
                {
                    rowLabel3.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.game_racetime)+"--:--:--");
                }
                else
                {
                    rowLabel3.setText(Screen.getString(net.po.pequenosvelozesttrdemo.R.string.game_racetime)+""+timeFormat.format(racetimeMinutesV)+":"+timeFormat.format(racetimeSecondsV)+":"+timeFormat.format(racetimeFractionV));
                }

            }//else


            // Uses the same rank-to-texture mapping as reset, but for the selected track; ranks
            // other than 1 to 3 show no trophy.
            if( networked == true )
            {

                trophyIconOne.bounds = noTrophyIcon;

                PlayerRecord[] tracks = curCup.tracks;

                if( tracks[index].easyTrophy == 3 )
                {
                    trophyIconOne.bounds = goldTrophyIcon;
                }
                if( tracks[index].easyTrophy == 2 )
                {
                    trophyIconOne.bounds = silverTrophyIcon;
                }
                if( tracks[index].easyTrophy == 1 )
                {
                    trophyIconOne.bounds = bronzeTrophyIcon;
                }

                trophyIconTwo.bounds = noTrophyIcon;

                if( tracks[index].normalTrophy == 3 )
                {
                    trophyIconTwo.bounds = goldTrophyIcon;
                }
                if( tracks[index].normalTrophy == 2 )
                {
                    trophyIconTwo.bounds = silverTrophyIcon;
                }
                if( tracks[index].normalTrophy == 1 )
                {
                    trophyIconTwo.bounds = bronzeTrophyIcon;
                }

                trophyIconThree.bounds = noTrophyIcon;

                if( tracks[index].hardTrophy == 3 )
                {
                    trophyIconThree.bounds = goldTrophyIcon;
                }
                if( tracks[index].hardTrophy == 2 )
                {
                    trophyIconThree.bounds = silverTrophyIcon;
                }
                if( tracks[index].hardTrophy == 1 )
                {
                    trophyIconThree.bounds = bronzeTrophyIcon;
                }

             }



         }

    }//onDetach


    @Override
    public final void onBegin(){}

    /**
     * No per-frame work is done; every change to this scene comes from reset, onFocus, onDetach,
     * onApply and createObjects.
     */
    @Override
    public final void update(){}

    @Override
    public final void onLowMemory(){}

    @Override
    public final void onStep(){}

/**
 * Sets the header to the player's name, assigns the button UV rows and loads the background, frame
 * and panel textures. A load failure becomes a GameException here, without the stack trace print
 * that loadResources does.
 */
@Override
public final void createObjects()
{
     this.headerLabel.setText(this.settings.playerName);

     this.backButton.setBuffers( Scene.uvRow3 , Scene.uvRow1 , Scene.uvRow0 , Scene.uvRow2 );
     this.acceptButton.setBuffers( Scene.uvRow3 , Scene.uvRow1 , Scene.uvRow0 , Scene.uvRow2 );

    try{

         this.backgroundImage.bounds = ResourceManager.loadTexture("back.jpg");
         this.frameImage.bounds = ResourceManager.loadTexture("frame.jpg");
         this.controlPanel.bounds = ResourceManager.loadTexture("cpanel.png");


    }
    catch( Exception e )
    {
        throw new GameException(e);
    }

}

}//TrackSelectMenu
