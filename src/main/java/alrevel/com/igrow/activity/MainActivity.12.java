package alrevel.com.igrow.activity;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.CultivoExperimental;
import alrevel.com.igrow.modelo.Cultivos;
import alrevel.com.igrow.modelo.Especie;

/**
 * Main screen. It handles navigation-drawer selections, callbacks from the FragmentCultAva,
 * FragmentCultExp and FragmentCultSim fragments, and GoogleApiClient connection events. It also
 * owns the in-memory species and cultivation-method catalogues built below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentCultAva.onFragmentCultAvaListener, FragmentCultExp.onFragmentCultExpListener, FragmentCultSim.onFragmentCultSimListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Both catalogues stay null until IniciacializarPlantas runs, so any code that reads them
     * earlier gets null.
     */
    private Botanico mBotanico =null;
    private Cultivos mCultivos=null;

    /**
     * Builds both catalogues from scratch. Each call replaces the previous Botanico and Cultivos
     * objects. It calls getString, so it needs the activity's resources and cannot run before
     * onCreate. It starts a background thread and returns without waiting for it, so callers
     * cannot assume the thumbnails are loaded when it returns.
     */
    private void IniciacializarPlantas() {
        mBotanico= new Botanico();
        // The same variable is reused for every entry. Each addEspecie call gets a freshly
        // constructed object, so the entries do not share one instance. Every call passes, in this
        // order: an id, a Spanish name, an English name, a key, two floats, four ints, a char, and
        // two ints. Ids run in three blocks: 0–76, 300–351 and 600–634. Ids 77–299 and 352–599 are
        // unused. In every entry the last int is larger than the one before it, for example 7 and
        // 30 or 18 and 40.
        Especie especie;

        //  Plantas de interior *************************************************************************

        especie = new Especie(0,"Helecho","Fern","helecho", (float) 1,(float) 3,1,2,4,6,'c',18,30);
        // The (float) casts turn int and double literals into the float parameters. Values such as
        // 1, 2.5 and 3.5 are exact in float, so no rounding happens here.
        mBotanico.addEspecie(especie);

        especie = new Especie(1,"Maranta","Maranta","maranta", (float) 1,(float) 2,1,2,4,6,'c',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(2,"Orquidea","Orquid","orquidea", (float) 1,(float) 1,1,2,4,6,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(3,"Violeta","Violet","violeta", (float) 1,(float) 3,1,2,4,6,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(4,"Anturio","Anthurium","anturio", (float) 1,(float) 2,1,2,4,6,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(5,"Jacinto","Hyacint","jacinto", (float) 1,(float) 2,1,2,4,6,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(6,"Narciso","Daffodil","narciso", (float) 1,(float) 3,1,2,4,6,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(7,"Tulipan","Tulip","tulipan", (float) 1,(float) 2,1,2,4,6,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(8,"Aglaonema","Aglaonema","aglaonema", (float) 2,(float) 2,1,4,6,8,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(9,"Bromelia","Bromeliad","bromelia", (float) 2,(float) 2,1,4,6,8,'n',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(10,"Caladium","Caladium","caladium", (float) 2,(float) 2,1,4,6,8,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(11,"Dieffenbaquia","Dieffenbachia","dieffenbaquia", (float) 2,(float) 2,1,4,6,8,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(12,"Dracaena","Dracaena","dracaena", (float) 2,(float) 2,1,4,6,8,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(13,"Streptocarpus","Streptocarpus","streptocarpus", (float) 2,(float) 2,1,4,6,8,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(14,"Hosta","Hosta","hosta", (float) 2,(float) 2,1,4,6,8,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(15,"Hiedra","Ivy","hiedra", (float) 2,(float) 2,1,4,6,8,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(16,"Begonia (hei)","Begonia","begonia", (float) 2,(float) 2,1,4,6,10,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(17,"Sinningia","Gloxinia","sinningia", (float) 2,(float) 3,1,4,6,10,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(18,"Schlumbergera","Christmas Cactus","schlumbergera", (float) 2,(float) 1,1,4,6,10,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(19,"Cyclamen","Cyclamen","cyclamen", (float) 2,(float) 2,1,4,6,10,'c',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(20,"Exacum","Exacum Affine","exacum", (float) 2,(float) 3,1,4,6,10,'n',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(21,"Heuchera","Heuchera","heuchera", (float) 2,(float) 2,2,4,6,10,'l',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(22,"Cóleo (sombra)","Coleus (shadow)","coleus", (float) 2,(float) 2,3,4,6,10,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(23,"Balsamina","Impatiens Balsamina","balsamina", (float) 2,(float) 3,1,4,6,10,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(24,"Lirio","Lily","lirio", (float) 2,(float) 2,1,4,6,10,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(25,"Kalanchoe","Kalanchoe","kalanchoe", (float) 2,(float) 2,1,4,6,10,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(26,"Lobelia","Lobelia","lobelia", (float) 3.5,(float) 2,1,6,10,16,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(27,"Primula","Primula","primula", (float) 2,(float) 2,1,4,6,10,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(28,"Impatiens","Impatiens","impatiens", (float) 2,(float) 3,1,4,6,10,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(29,"Geranio","Geranium","geranio", (float) 2.5,(float) 2,2,4,8,12,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(30,"Senecio","Senecio","senecia", (float) 2,(float) 2,1,4,6,10,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(31,"Fuchsia","Fuchsia","fuchsia", (float) 1.5,(float) 2,1,4,6,10,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(32,"Euphorbia","Euphorbia","euphorbia", (float) 2.5,(float) 2,1,6,8,12,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(33,"Hortensia","Hortensia","hortensia", (float) 2.5,(float) 3,2,6,8,12,'l',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(34,"Ageratum","Ageratum","ageratum", (float) 3.0,(float) 2,1,6,10,14,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(35,"Antirrhinum","Antirrhinum","antirrhinum", (float) 3.0,(float) 2,2,6,10,14,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(36,"Gazania","Gazania","gazania", (float) 4.0,(float) 3,1,10,14,18,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(37,"Gerbera","Gerbera","gerbera", (float) 3.0,(float) 2,1,6,10,14,'n',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(38,"Hibiscus","Hibiscus","hibiscus", (float) 3.0,(float) 2,1,6,10,14,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(39,"Lobularia","Alyssum","lobularia", (float) 3.0,(float) 2,2,6,10,14,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(40,"Rosa mini","Mini Rose","rosamini", (float) 3.0,(float) 2,1,6,10,14,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(41,"Salvia","Salvia","salvia", (float) 3.0,(float) 2,2,6,10,14,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(42,"Schefflera","Schefflera","schefflera", (float) 2.5,(float) 2,1,6,10,14,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(43,"Angelonia","Gumbo","angelonia", (float) 3,(float) 2,1,8,12,18,'n',10,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(44,"Aster","Aster","aster", (float) 3,(float) 2,2,8,12,18,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(45,"Iberis","Iberis","iberis", (float) 3,(float) 2,2,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(46,"Vinca","Vinca","vinca", (float) 4,(float) 3,1,8,12,18,'l',18,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(47,"Celosía","Celosia","celosia", (float) 3,(float) 3,1,8,12,18,'n',18,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(48,"Crisantemo","Chrysanthemum","crisantemo", (float) 4,(float) 2,2,8,12,18,'c',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(49,"Cóleo (sol)","Coleus (sun)","coleussol", (float) 3,(float) 3,1,8,12,18,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(50,"Coreopsis","Coreopsis","coreopsis", (float) 3,(float) 2,2,8,12,18,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(51,"Cosmos","Cosmos","cosmos", (float) 4,(float) 2,1,8,12,18,'c',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(52,"Croton","Croton","croton", (float) 3,(float) 2,1,8,12,18,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(53,"Dalia","Dahlia","dahlia", (float) 4,(float) 3,1,8,12,18,'n',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(54,"Echinacea","Echinacea","echinacea", (float) 3,(float) 2,1,8,12,18,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(55,"Ficus","Ficus","ficus", (float) 3,(float) 2,1,8,12,18,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(56,"Gaura","Gaura","gaura", (float) 3,(float) 2,2,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(57,"Gomphrena","Gomphrena","gomphrena", (float) 3,(float) 2,3,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(58,"Hemerocallis","Hemerocallis","hemerocallis", (float) 3,(float) 2,1,8,12,18,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(59,"Lantana","Lantana","lantana", (float) 4,(float) 2,1,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(60,"Tagetes","Tagetes","tagetes", (float) 4,(float) 2,1,8,12,18,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(61,"Petunia","Petunia","petunia", (float) 3,(float) 2,1,8,12,18,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(62,"Flox","Phlox","phlox", (float) 4,(float) 2,2,8,12,18,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(63,"Rudbeckia","Rudbeckia","rudbeckia", (float) 3,(float) 2,2,8,12,18,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(64,"Scaevola","Scaevola","scaevola", (float) 3,(float) 3,1,8,12,18,'n',10,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(65,"Sedum","Sedum","sedum", (float) 4,(float) 2,1,8,12,18,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(66,"Verbena","Verbena","verbena", (float) 4,(float) 2,1,8,12,18,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(67,"Viola (pansy)","Viola (pansy)","viola", (float) 4,(float) 2,1,8,12,18,'n',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(68,"Zinnia","Zinnia","zinnia", (float) 3.5,(float) 2,1,10,14,22,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(69,"Alstroemeria","Alstroemeria","alstroemeria", (float) 3.5,(float) 2,2,10,14,22,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(70,"Clavel","Carnation","clavel", (float) 3.5,(float) 2,2,10,14,22,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(71,"Gladiolo","Gladiolus","gladiolo", (float) 4,(float) 2,2,10,14,22,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(72,"Rosa","Rose","rosa", (float) 3.5,(float) 2,1,10,14,22,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(73,"Cannabis Sativa","Cannabis Sativa","cannabissat", (float) 4,(float) 2,1,10,18,25,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(74,"Cannabis Índica","Cannabis Indica","cannabisind", (float) 4,(float) 2,1,10,18,25,'c',10,30);
        mBotanico.addEspecie(especie);

        // The char 'a' appears only on this entry, and 'b' only on Bambú below. All other entries
        // use 'c', 'n' or 'l'.
        especie = new Especie(75,"Cannabis Auto","Cannabis Auto","cannabisrud", (float) 4,(float) 2,1,10,18,25,'a',10,30);
        mBotanico.addEspecie(especie);

        // Bambú passes -1 for the three ints that follow the first int after the floats, although
        // it sits in the first block. So -1 there is not tied to a block. Where those three ints
        // are set, they rise, for example 1,4,6,10 or 1,10,14,22.
        especie = new Especie(76,"Bambú","Bamboo","bambu", (float) 3,(float) 3,1,-1,-1,-1,'b',7,30);
        mBotanico.addEspecie(especie);

// Plantas para ensalada *******************************************************************************************

        especie = new Especie(300,"Acedera","Sorrel","acedera", (float) 2,(float) 4,1,-1,-1,-1,'l',7,30);
        // The second block starts at id 300. Most of its entries pass -1,-1,-1 for the three ints
        // after the first one.
        mBotanico.addEspecie(especie);

        especie = new Especie(301,"Acelga","Chard","acelga", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(302,"Achicoria","Chicory","achicoria", (float) 2,(float) 3,3,-1,-1,-1,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(303,"Ajo","Garlic","ajo", (float) 2,(float) 4,1,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(304,"Alcachofa, Alcaucil","Artichoke","alcachofa", (float) 2,(float) 4,1,-1,-1,-1,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(305,"Apio","Celery","apio", (float) 2,(float) 4,2,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(306,"Batata, Boniato","Sweet potato","batata", (float) 3,(float) 4,2,-1,-1,-1,'c',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(307,"Berenjena","Aurbergine","berenjena", (float) 4,(float) 4,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(308,"Brócoli","Broccoli","brocoli", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(309,"Cacahuetes","Penauts","cacahuetes", (float) 3,(float) 3,1,-1,-1,-1,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(310,"Calabacín","Zucchino","calabacin", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(311,"Calabaza","Pumpkin","calabaza", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(312,"Canónigos","Canons","canonigos", (float) 2,(float) 4,3,-1,-1,-1,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(313,"Cardo, Cardillos","Thistle","cardo", (float) 2,(float) 4,1,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(314,"Cebolla","onios","cebolla", (float) 2,(float) 4,1,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(315,"Cebolleta","Spring Onios","cebolleta", (float) 2,(float) 4,1,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(316,"Cebollino","Scallions","cebollino", (float) 2,(float) 4,3,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(317,"Chayote","Mirlinton","chayote", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(318,"Chile","Hot Pepper","chile", (float) 3,(float) 3,3,-1,-1,-1,'c',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(319,"Chirivía, Pastinaca","Parsnip","chirivia", (float) 3,(float) 4,1,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(320,"Col china","Chinese Cabbage","col_china", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(321,"Col común","Cabbage","col_comun", (float) 2,(float) 4,3,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(322,"Col de Bruselas","Brussel Sprouts","col_bruselas", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(323,"Col lombarda","Red Cabbage","col_lombarda", (float) 2,(float) 4,3,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(324,"Col rizada","Kale","col_rizada", (float) 2,(float) 4,3,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(325,"Coliflor","Cauliflower","coliflor", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(326,"Colirrábano","Kholrabi","colirrabano", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(327,"Endivia","Endive","endibia", (float) 2,(float) 4,3,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(328,"Espárrago blanco y verde","White and green asparagus","esparrago", (float) 2,(float) 3,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(329,"Espinaca","Spinach","espinaca", (float) 3,(float) 4,2,-1,-1,-1,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(330,"Frambuesa","Raspberry","frambuesa", (float) 2,(float) 3,3,-1,-1,-1,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(331,"Fresa","Strawberry","fresa", (float) 2,(float) 4,3,-1,-1,-1,'n',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(332,"Guisantes verdes, Arveja","Green pea, vetch","guisante", (float) 3,(float) 4,3,-1,-1,-1,'n',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(333,"Judías verdes","Green beans","judia_verde", (float) 3,(float) 4,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(334,"Lechuga","Letucce","lechuga", (float) 3,(float) 3,2,-1,-1,-1,'l',7,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(335,"Maíz","Corn","maiz", (float) 2,(float) 4,3,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(336,"Melón","Melon","melon", (float) 3,(float) 3,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(337,"Nabo","Turnip","nabo", (float) 2,(float) 4,3,-1,-1,-1,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(338,"Okra, Quimbombó","Okra","okra", (float) 2,(float) 4,3,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(339,"Patata","Potatoe","patata", (float) 3,(float) 4,1,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(340,"Pepino","Cucumber","pepino", (float) 3,(float) 3,3,-1,-1,-1,'n',15,30);
        mBotanico.addEspecie(especie);

        // Pimiento passes 10,14,22 where its neighbours pass -1. Tomate (349), Lavanda (622) and
        // Tomillo (633) do the same. Code reading those ints cannot use the id block to tell
        // whether they are set.
        especie = new Especie(341,"Pimiento","Pepper","pimiento", (float) 3,(float) 3,3,10,14,22,'c',15,30);
        mBotanico.addEspecie(especie);

        // The key is always written in lowercase ASCII, with no accents or spaces. For example,
        // "Piña" becomes "pinya", "Brócoli" becomes "brocoli" and "Col china" becomes "col_china".
        // New entries should follow the same form.
        especie = new Especie(342,"Piña","Pineapple","pinya", (float) 2,(float) 1,3,-1,-1,-1,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(343,"Puerro","Leek","puerro", (float) 2,(float) 4,1,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(344,"Rábano","Radish","rabano", (float) 2,(float) 4,3,-1,-1,-1,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(345,"Remolacha","Beetroot","remolacha", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(346,"Ruibarbo","Rhubard","ruibarbo", (float) 3,(float) 3,1,-1,-1,-1,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(347,"Sandía","Watermelon","sandia", (float) 3,(float) 4,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(348,"Soja","Soya","soja", (float) 2,(float) 4,2,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(349,"Tomate","Tomatoe","tomate", (float) 3,(float) 4,3,10,14,22,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(350,"Vid","Grapevine","vid", (float) 2,(float) 4,3,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(351,"Zanahoria","Carrot","zanahoria", (float) 2,(float) 3,1,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

// Plantas para condimentos ******************************************************************************************

        especie = new Especie(600,"Achiote","Anato","achiote", (float) 2,(float) 4,2,-1,-1,-1,'c',15,25);
        // The third block starts at id 600.
        mBotanico.addEspecie(especie);

        especie = new Especie(601,"Ajedrea","Savory","ajedrea", (float) 2,(float) 4,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(602,"Albahaca","Basil","albahaca", (float) 2,(float) 2,1,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(603,"Alcaravea","Caraway","alcaravea", (float) 2,(float) 4,1,-1,-1,-1,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(604,"Alholva, Caroba","Fenugreek","alholva", (float) 2,(float) 4,1,-1,-1,-1,'l',7,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(605,"Anís","Anise","anis", (float) 2,(float) 4,1,-1,-1,-1,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(606,"Azafrán","Saffron","azafran", (float) 2,(float) 4,1,-1,-1,-1,'c',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(607,"Borraja","Borage","borraja", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(608,"Canela","Cinnamon","canela", (float) 2,(float) 3,1,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(609,"Cardamomo","Cardamom","cardamomo", (float) 3,(float) 4,2,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(610,"Cilantro","Coriander","cilantro", (float) 2,(float) 2,1,-1,-1,-1,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(611,"Clavo de especia","Clove","clavo", (float) 2,(float) 4,1,-1,-1,-1,'c',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(612,"Comino","Cumin","comino", (float) 2,(float) 4,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(613,"Cúrcuma","Turmeric","curcuma", (float) 2,(float) 3,1,-1,-1,-1,'c',10,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(614,"Eneldo","Dill","eneldo", (float) 2,(float) 4,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(615,"Estragón","Tarragon","estragon", (float) 2,(float) 4,1,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(616,"Alpinia","Alpinia","alpinia", (float) 3,(float) 3,1,-1,-1,-1,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(617,"Hierbabuena","Peppermint","hierbabuena", (float) 3,(float) 2,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(618,"Hinojo","Fennel","hinojo", (float) 2,(float) 4,3,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(619,"Hisopo","Hyssop","hisopo", (float) 2,(float) 4,2,-1,-1,-1,'c',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(620,"Jengibre","Ginger","jengibre", (float) 2,(float) 3,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(621,"Laurel","Laurel","laurel", (float) 2,(float) 3,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(622,"Lavanda","Oregano","lavanda", (float) 2,(float) 3,1,8,12,18,'l',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(623,"Melisa","Balm","melisa", (float) 2,(float) 4,3,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(624,"Menta","Mint","menta", (float) 3,(float) 2,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(625,"Mostaza","Mustard","mostaza", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(626,"Orégano","Oregano","oregano", (float) 2,(float) 4,1,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(627,"Perejil","Parsley","perejil", (float) 3,(float) 2,1,-1,-1,-1,'l',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(628,"Perifollo","Chervil","perifollo", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(629,"Pimienta","Pepper ","pimienta", (float) 2,(float) 2,3,-1,-1,-1,'l',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(630,"Romero","Rosemary","romero", (float) 2,(float) 2,1,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(631,"Ruda","Rue","ruda", (float) 2,(float) 3,1,-1,-1,-1,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(632,"Salvia","Salvia","salvia", (float) 2,(float) 3,1,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(633,"Tomillo","Thyme","tomillo", (float) 2,(float) 3,1,8,12,18,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(634,"Vainilla","Vanilla","vainilla", (float) 1,(float) 1,1,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        // Preload the thumbnails in the background
        new Thread(new Runnable() {
            // The thread starts only after the last addEspecie call, so the loop sees the full
            // list of 77 + 52 + 35 = 164 entries. Any addEspecie placed after the thread start
            // would add entries while this loop is reading the list. The application context is
            // passed, not the activity, but the anonymous Runnable still refers to the activity
            // through mBotanico.
            @Override
            public void run() {
                // The loop counter runs over positions 0 to getNum_especies()-1, that is 0–163.
                // These positions are not the ids 300 or 600 given to the constructor. mBotanico
                // is read from the field on every pass. If IniciacializarPlantas runs again while
                // this loop is running, later passes read from the new Botanico.
                for (int i=0;i< mBotanico.getNum_especies();i++)
                    mBotanico.getEspecie(i).getMiniatura(getApplicationContext());
            }
        }).start();

        // This runs while the thumbnail thread may still be going. That thread only touches
        // mBotanico, so building mCultivos does not wait for it.
        mCultivos= new Cultivos();

        // Each method's id is its resource-name number minus one: id 0 uses metodo_exp_1_*, and id
        // 3 uses metodo_exp_4_*. The six strings are passed in the same order for every method:
        // titulo, desc_corta, desc_larga, fotoperiodo, modo, tratamientos. Adding a fifth method
        // needs the matching metodo_exp_5_* strings and id 4.
        CultivoExperimental cultivo=new CultivoExperimental(0,getString(R.string.metodo_exp_1_titulo),getString(R.string.metodo_exp_1_desc_corta),getString(R.string.metodo_exp_1_desc_larga),getString(R.string.metodo_exp_1_fotoperiodo),getString(R.string.metodo_exp_1_modo),getString(R.string.metodo_exp_1_tratamientos));
        mCultivos.addCultivo(cultivo);
        cultivo=new CultivoExperimental(1,getString(R.string.metodo_exp_2_titulo),getString(R.string.metodo_exp_2_desc_corta),getString(R.string.metodo_exp_2_desc_larga),getString(R.string.metodo_exp_2_fotoperiodo),getString(R.string.metodo_exp_2_modo),getString(R.string.metodo_exp_2_tratamientos));
        mCultivos.addCultivo(cultivo);
        cultivo=new CultivoExperimental(2,getString(R.string.metodo_exp_3_titulo),getString(R.string.metodo_exp_3_desc_corta),getString(R.string.metodo_exp_3_desc_larga),getString(R.string.metodo_exp_3_fotoperiodo),getString(R.string.metodo_exp_3_modo),getString(R.string.metodo_exp_3_tratamientos));
        mCultivos.addCultivo(cultivo);
        cultivo=new CultivoExperimental(3,getString(R.string.metodo_exp_4_titulo),getString(R.string.metodo_exp_4_desc_corta),getString(R.string.metodo_exp_4_desc_larga),getString(R.string.metodo_exp_4_fotoperiodo),getString(R.string.metodo_exp_4_modo),getString(R.string.metodo_exp_4_tratamientos));
        mCultivos.addCultivo(cultivo);

    }
}
