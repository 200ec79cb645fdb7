/*
 * Simulates one slab heated for a fixed time, entirely inside the constructor; main only creates
 * an instance. Each one-minute step maps elapsed time to a position along the furnace,
 * interpolates the furnace temperatures from a ten-point profile, updates temperature-dependent
 * properties, and advances five node temperatures with a Crank-Nicolson step. MATMULT forms the
 * explicit side C = EE * D, surface terms are added, and SY solves the implicit tridiagonal system
 * in place. All state lives in package-private fields shared by these methods, including the
 * counter I, which MATMULT and SY also reassign.
 */
package com.lorletro.hsm.furnaceopt.heatmodel;

/**
 * Offline one-dimensional slab heating model using a Crank-Nicolson finite difference scheme.
 */
public class OfflineModel {

    int TC_LOC;
    int LNAME;
    int N;
    int NN;
    double PROD;
    double TFUR1;

    double TFUR2;
    double SCRIPTF1;
    double SCRIPTF2;

    double PRNEW;
    double DELT;

    double HCONV1;
    double HCONV2;
    double ALENGTH;
    double LENGTH;
    double NOW_TIME;
    double ENTHAL;
    double DUMMY[ ] = new double[7];

    double	END_TIME;
    double DELPR_MIN;


    double TOP_PCT;
    double BTM_PCT;
    int TOP;

    int BTM;
    int SUM;

    double DELPR_HR;
    /**
     * Furnace temperatures at the ten percent-of-length positions in TOP_LOC; the bottom surface
     * reads this same array, and BTM_LOC holds the same positions.
     */
    double TOP_TEMP[] = new double[10];

    double A_TFUR1;
    double A_TFUR2;

    double PCT;
    double FCE_PCT;
    double X;
    double PUSH_X;
    double TR1;
    double TR2;
    double TR3;
    double TR4;
    double TR5;

    double AVE_TEMP;
    double TINIT;

    double TOP1;
    double TOP2;
    double BTM1;
    double BTM2;
    boolean LAST_CALC;

    double TAMB;
    double NODET[] = new double[5];
    double D[][] = new double[5][1];
    double EE[][]= new double[5][5];
    double C[][] = new double[5][1];
    double BETA1;
    double BETA2;

    int SURF_NODE;
    int NODE_TOT = 5;
    int I;
    int J;
    int II;

    double CON1;
    double CON2;
    double RHO;
    double DELX;
    double HRAD1;
    double HRAD2;
    double HTOT1;
    double HTOT2;

    double ALPA[] =new double[5];
    double CP[]=new double[5];
    double  R[] = new double[5];
    double F1;
    double F2;
    /**
     * Bands of the implicit matrix used by SY: DD is the diagonal, AA[i] is the entry right of it
     * in row i, and BB[i] is the entry left of it.
     */
    double AA[] = new double[5];
    double BB[] = new double[5];
    double CC[] = new double[5];
    double DD[]  = new double[5];

    double TOP_LOC[] = {0,	7.5,	22.6, 40.0, 60.5, 61.4, 82.2, 83.9, 98.9, 100.0};
    double BTM_LOC[] = {0,	7.5,	22.6, 40.0, 60.5, 61.4, 82.2, 83.9, 98.9, 100.0};



    public OfflineModel ( ) {
        END_TIME = 8.0   ;                                                  //WHAT IS MAX TIME IN THE FURNACE, HOURS
        TOP_TEMP[0]=340.0;
        TOP_TEMP[1]=550.0;
        TOP_TEMP[2]=750.0;
        TOP_TEMP[3]=950.0;
        TOP_TEMP[4]=1200.0;
        TOP_TEMP[5]=1400.0;
        TOP_TEMP[6]=1500.0;
        TOP_TEMP[7]=1800.0;
        TOP_TEMP[8]=2000.0;
        TOP_TEMP[9]=2100.0;

        // ALENGTH = 8 / 12 = 0.667, split into four intervals, so DELX = 0.1667.
        LENGTH=8.0;  ALENGTH =	LENGTH/12.0 ;
        DELPR_MIN   =30.0               ;

        DELPR_HR=DELPR_MIN/60.0  ;
        TINIT  =  100.0     ;
        SCRIPTF1 	    = 	0.85         ;   //Local Gain Factor
        SCRIPTF2	    = 	0.85         ;

        PROD 	    =  100.0 * (1.0-(((END_TIME-2.0)/4.0))) ;
        PRNEW	    =   0.02                 ;
        // DATA PROPERTIES
        NODE_TOT=5                              ;           // Nodes in the Slab
        DELX	= ALENGTH/(NODE_TOT-1) ;
        SURF_NODE	= 	0                              ;
        NN		=5	                              ;
        // The time step is in hours, about one minute, so the loop from 0.0167 up to END_TIME = 8
        // runs about 480 steps.
        DELT	= 0.0166667;
        LAST_CALC=false;

        for ( I=0;   I<NODE_TOT;I++ ) {

            // initial Node Temperature Distribution
            NODET[I]=TINIT ;
        }


        NOW_TIME=0.0167;
        while (NOW_TIME <=END_TIME)
        {
            // Define the current position of slab in the furnace
            PCT=NOW_TIME / END_TIME ;
            // At 4 hours PCT is 0.5, so X = 664, FCE_PCT = 50 and PUSH_X = 900.
            X = PCT * 1328.0   ;                            // INSIDE DISTANCE OF PUSH X

            FCE_PCT = PCT * 100;
            PUSH_X =  X + 236.0;

            // Locate the current position of the slab with TC graph

            TC_LOC=0;
            // Leaves TOP and BTM at the last breakpoint below FCE_PCT; for 50 that is index 3
            // (40.0). FCE_PCT never exceeds 100, so the index stays at most 8 and TOP + 1 is
            // valid.
            while (TC_LOC <10) {
                if ( FCE_PCT > TOP_LOC[TC_LOC]) {
                    TOP = TC_LOC   ;
                }
                if ( FCE_PCT > BTM_LOC[TC_LOC])
                {
                    BTM = TC_LOC ;
                }
                TC_LOC=TC_LOC+1;
            }

            //Percent of the heating curve that slab is between two pyrometer measurements
            TOP_PCT = (FCE_PCT - TOP_LOC[TOP]) / ((TOP_LOC[TOP +1]) -TOP_LOC[TOP]);
            BTM_PCT = (FCE_PCT - BTM_LOC[BTM]) / ((BTM_LOC[BTM +1]) -BTM_LOC[BTM]);

            // Fourth-power mean furnace temperature, in absolute degrees / 100

            TOP1 = (TOP_TEMP[TOP] +460.0) / 100.0;
            TOP2 = (TOP_TEMP[TOP+1] + 460.0) / 100.0;

            BTM1 =(TOP_TEMP[BTM]+460.0) /100.0;
            BTM2=(TOP_TEMP[BTM+1]+460.0) / 100.0;


            // Adding 460 gives Rankine, and the fourth-power blend leans toward the hotter point.
            // With TOP = 3 (950 and 1200) and TOP_PCT = (50 - 40) / (60.5 - 40) = 0.488, the
            // result is about 1087, against 1072 for a linear blend.
            A_TFUR1 = Math.pow((( 1- TOP_PCT)* Math.pow(TOP1, 4.0)+  TOP_PCT * Math.pow(TOP2, 4.0)), 0.25) * 100;
            A_TFUR2 = Math.pow((( 1- BTM_PCT)* Math.pow(BTM1,4.0) +  BTM_PCT * Math.pow(BTM2, 4.0)),0.25) * 100 ;

            TFUR1   	= 	A_TFUR1-460.0;
            TFUR2    	= 	A_TFUR2-460;
            HCONV1      =  2.0;
            HCONV2      =  2.0;
            RHO		=	 492.0;

            //DEFINE ALPHA CALCULATIONS AND PROPERTY CALCULATIONS
            TR1=(NODET[0]+NODET[1])/2.0;
            // Surface properties use the mean of the surface node and its neighbour; interior
            // nodes below use a three-node mean.
            ALPA[0]=diffusivity(TR1);
            CP[0]=specificHeat(TR1);

            TR2=(NODET[4]+NODET[3])/2.0;
            ALPA[4]=diffusivity(TR2);
            CP[4]=specificHeat(TR2);

            TR3=(NODET[0]+NODET[1]+NODET[2])/3.0;
            ALPA[1]=diffusivity(TR3);
            CP[1]=specificHeat(TR3);

            TR4=(NODET[4]+NODET[3]+NODET[2])/3.0;
            ALPA[3]=diffusivity(TR4);
            CP[3]=specificHeat(TR4);

            TR5=(NODET[1]+NODET[2]+NODET[3])/3.0;
            ALPA[2]=diffusivity(TR5);
            CP[2]=specificHeat(TR5);

            for( I =0; I <NODE_TOT; I++) {
                // alpha * DELT / DELX^2: at 100 degrees alpha is 0.7335, giving 0.7335 * 0.0166667
                // / 0.02778 = 0.44.
                R[I]=ALPA[I]*DELT/(DELX*DELX);
            }
            CON1	= 	ALPA[0]  	*	RHO	*	CP[0]	;  	// Thermal Conductivity Calculation
            CON2	= 	ALPA[NODE_TOT-1]	*	RHO	*	CP[NODE_TOT-1]	;

            // 0.1713 is the Stefan-Boltzmann constant in BTU/(hr ft^2 R^4), scaled by 1e8
            HRAD1	= 	0.1713	* ((Math.pow(((NODET[0]+460.0)/100.0),4.0))-(Math.pow(((TFUR1+460.0)/100.0),4.0)))/(NODET[0]-TFUR1);
            HRAD2	= 	0.1713	*((Math.pow(((NODET[4]+460.0)/100.0),4.0))-(Math.pow(((TFUR2+460.0)/100.0),4.0)))/(NODET[4]-TFUR2);
            // Before scaling, HRAD is the radiative exchange divided by the surface-to-furnace
            // difference, so it is added to HCONV like a film coefficient.
            HRAD1	= 	SCRIPTF1*HRAD1;
            HRAD2	= 	SCRIPTF2*HRAD2;
            HTOT1	=	HRAD1	+   HCONV1	 ;
            HTOT2	=	HRAD2	+   HCONV2	 ;

            // BETA raises the surface diagonals, and F adds the furnace-temperature source term to
            // the surface rows of the right side.
            BETA1	= 	1.0+ (HTOT1*DELX)/CON1 ;
            BETA2	= 	1.0+ (HTOT2*DELX)/CON2 ;
            F1 	=	4.0*R[0]*DELX*HTOT1*TFUR1/CON1;
            F2 	=	4.0*R[NODE_TOT-1]*DELX*HTOT2*TFUR2/CON2 ;

            AA[0]= -2.0 * R[0];
            BB[NODE_TOT-1]= -2.0 * R[NODE_TOT -1];
            BB[NODE_TOT-2]=  R[NODE_TOT-2] * -1.0;


            DD[0]=  2.0+2.0*R[0]*BETA1	;

            DD[NODE_TOT-1]	= 2+2*R[NODE_TOT-1]*BETA2	;
            for( I=1; I <NODE_TOT-1; I++) {
                AA[I]= R[I]*(-1.0);
                BB[I-1]=R[I-1]*(-1.0);

                DD[I]=  2*(1.0+R[I])	;
            }
            // EE entries not assigned here stay zero, so each row has at most three terms; the end
            // rows double the neighbour coefficient, as DD and AA do.
            EE[0][0]  	=  2.0-2.0*R[0]*BETA1 ;
            EE[0][1]	=  2.0*R[0];
            EE[NODE_TOT-1][NODE_TOT-1]	= 2.0-2.0*R[NODE_TOT-1]*BETA2 ;
            EE[NODE_TOT-1][NODE_TOT-2]	= 2.0*R[NODE_TOT-1];
            for( I=1; I <NODE_TOT-1; I++) {
                EE[I][I-1]	= 	R[I];
                EE[I][I+1]	= 	R[I];
                EE[I][I]	= 	2*(1.0-R[I]);
            }


            D[0][0]  	= NODET[0];
            D[NODE_TOT-1][0]  	= NODET[4] ;

            for(I=1; I <NODE_TOT-1; I++) {
                D[I][0]	= 	NODET[I];
            }
            MATMULT();

            CC[0]=C[0][0]+F1;
            CC[NODE_TOT-1]=C[NODE_TOT-1][0]+F2;
            for( I=1; I <NODE_TOT-1; I++){
                CC[I]=C[I][0];
            }
            // SY overwrites DD and CC, so both must be rebuilt every step before this call.
            SY( );

            NODET[0]=CC[0] ;
            NODET[1]=CC[1] ;
            NODET[2]=CC[2] ;
            NODET[3]=CC[3] ;
            NODET[4]=CC[4] ;
            // Print the updated node temperatures
            System.out.println("\t" + NODET[0] + "\t" + NODET[1] + "\t"
                    + NODET[2] + "\t" + NODET[3] + "\t" + NODET[4]);
            // The cast truncates the sum before dividing: 1200.7 becomes 1200, giving 300.0.
            SUM =(int) (0.5*NODET[0] + NODET[1]+ NODET[2]+ NODET[3]+ 0.5*NODET[4]);
            AVE_TEMP =(double) (SUM)/(NODE_TOT-1);

            NOW_TIME=NOW_TIME+DELT ;

        }

    }




    // C = EE * D
    public void MATMULT( ) {

        for(I=0; I< NODE_TOT; I++) {
            C[I][0] = 0.0 ;
            for( int INDEX=0; INDEX<NODE_TOT;INDEX++) {
                C[I][0] 	=	C[I][0] + EE[I][INDEX] * D[INDEX][0] ;
            }
        }
    }

    // Tridiagonal solve (Thomas algorithm); the result replaces CC
    public void SY( ) {
        for( I=1; I<NODE_TOT; I++) {

            // This local R shadows the field array R. Each pass eliminates row I's left entry
            // using row I - 1, updating DD[I] and CC[I] in place.
            double R=BB[I]/DD[I-1];
            DD[I]=DD[I]-R*AA[I-1];
            CC[I]=CC[I]-R*CC[I-1];
        }
        // Back substitution from the last row upward turns CC into the solution.
        CC[NODE_TOT-1]=CC[NODE_TOT-1]/DD[NODE_TOT-1];
        for( I=NODE_TOT-2; I>=0; I--) {
            CC[I]=(CC[I]-AA[I]*CC[I+1])/DD[I];
        }
    }

    /*
     * Calculate the current diffusivity of the steel.
     *
     * @param TR1 - temperature of steel in the furnace
     * @return diffusivity of steel for found conditions
     */
    final double diffusivity(double TR1) {
        double retval;


        // Piecewise linear in seven bands, with anything above 1630 in the last one; 1200 gives
        // 0.2757 - 0.000398 * 150 = 0.216.
        if (TR1<1050.0 ) {
            retval = 0.748 - 0.0004827 * (TR1 - 70);
        }
        else if (TR1 >= 1050 && TR1 <= 1250 ){
            retval = 0.2757 - 0.000398 * (TR1 - 1050 );
        }

        else if ( TR1 > 1250 && TR1 <= 1400) {
            retval = 0.1961 - 0.0007686 * (TR1 - 1250);
        }

        else if (TR1 > 1400 && TR1 <= 1450) {
            retval = 0.0808 + 0.000742 * (TR1 - 1400);
        }

        else if (TR1 > 1450 && TR1 <= 1600) {
            retval = 0.1179 + 0.000348 * (TR1 - 1450);
        }

        else if (TR1 > 1600 && TR1 <= 1630) {
            retval = 0.1701 + 0.0012367 * (TR1 - 1600);
        }

        else
            retval = 0.2072 + 0.0000465 * (TR1 - 1630);


        return retval;

    }

    /*
     * Gives the current specific heat of the steel.
     *
     * @param TR1 - temperature of steel in the furnace
     * @return specific heat of steel for found conditions
     */
    final double specificHeat(double TR1) {
        double retval;



        // Uses the same band limits as diffusivity; 1425 gives 0.42 - 0.00264 * 25 = 0.354.
        if (TR1 < 1050.0 ) {
            retval = 0.096 + 0.0000674 * TR1 ;
        } else if (TR1 >= 1050 && TR1 <= 1250 ) {
            retval = 0.16 + 0.00026 * (TR1 - 1050);
        } else if (TR1 > 1250 && TR1 <= 1400) {
            retval = 0.199 + 0.0014733 * (TR1 - 1250);
        } else if (TR1 > 1400 && TR1 <= 1450) {
            retval = 0.42 - 0.00264 * (TR1- 1400);
        } else if (TR1 > 1450 && TR1 <= 1600) {
            retval = 0.288 - 0.0006533 * (TR1- 1450);
        } else if (TR1 > 1600 && TR1 <= 1630) {
            retval = 0.19 - 0.0011 *(TR1- 1600);
        } else {
            retval = 0.156 + 0.0000045 * (TR1 - 1630);
        }


        return retval;

    }

    /**
     * Constructing the model runs the whole simulation; args is not read.
     */
    public static void main(String args[]) {
        new OfflineModel();
    }







}
