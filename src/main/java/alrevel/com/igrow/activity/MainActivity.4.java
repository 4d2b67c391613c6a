package alrevel.com.igrow.activity;
import android.app.ProgressDialog;
import android.text.format.DateFormat;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Evento;
import alrevel.com.igrow.modelo.Luminaria;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, FragmentCultAva.onFragmentCultAvaListener, FragmentCultExp.onFragmentCultExpListener, FragmentCultSim.onFragmentCultSimListener, GoogleApiClient.ConnectionCallbacks {
	private boolean Async_mode;
	private Luminaria iGrow;
	private Luminaria iGrowCopy;
	private ProgressDialog progressEnvio;
	private List<String> Mensajes;
	private int next_mensaje;
	private boolean enviando_datos=false;

    private void FillList2SendDataJanusPhobosDeimos() {
		//Logica sincronizacion eventos
		enviando_datos=true;
		char st2send_modo;
		String st2send_Colores;
		String st2send_AllOFF;
		String st2send_EOD;
		String st2send_EON;
		String st2send_Uvc_now;
		String st2send_MNP;
		String st2send_frecuencia;
		// -1 marks an event that is not scheduled. The loop below skips any event still at -1.
		Integer timeIni = Integer.valueOf(-1);
		Integer timeApa = Integer.valueOf(-1);
		Integer timeEOD = Integer.valueOf(-1);
		Integer timeEON = Integer.valueOf(-1);
		Integer timeMNP1 = Integer.valueOf(-1);
		Integer timeMNP2 = Integer.valueOf(-1);
		Integer timeUVC1 = Integer.valueOf(-1);
		Integer timeUVC2 = Integer.valueOf(-1);
		Integer timeFin = Integer.valueOf(-1);

		Calendar horaActual = new GregorianCalendar();
		horaActual.setTime(new Date());

		// With unchanged parameters only the header and clock are resent, with no events. The
		// return skips the progress dialog.
		if (iGrow.mismosParametros(iGrowCopy)) {
			next_mensaje = 0;
			Mensajes.clear();
			Mensajes.add("xxx\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("k\r\n");
			// An unrecognised model adds no "st" line.
			if (iGrow.getModelo().equals("JANUS")){
				if (Async_mode){
					Mensajes.add("st,8\r\n");
				}else{
					Mensajes.add("st,5\r\n");
				}
			}else if(iGrow.getModelo().equals("PHOBOS")) {
				if (Async_mode) {
					Mensajes.add("st,9\r\n");
				} else {
					Mensajes.add("st,6\r\n");
				}
			}else if(iGrow.getModelo().equals("DEIMOS")) {
				if (Async_mode) {
					Mensajes.add("st,A\r\n");
				} else {
					Mensajes.add("st,7\r\n");
				}
			}
			Mensajes.add("sh," + getHoraString(horaActual) + "\r\n");
			Mensajes.add("e,d\r\n");
			return;

		}else{
			st2send_modo = iGrow.getString_BT_modo();
			st2send_Colores = iGrow.getString_BT_Colores();
			st2send_AllOFF = iGrow.getString_BT_AllOFF();
			st2send_frecuencia = iGrow.getString_BT_frecuencia();
			st2send_MNP = iGrow.getString_BT_MNP();
			st2send_EOD = iGrow.getString_BT_EOD();
			st2send_EON = iGrow.getString_BT_EON();


			Calendar horaIni = new GregorianCalendar();
			Calendar horaApa = new GregorianCalendar();
			horaIni.setTime(iGrow.getHora_inicio());
			horaApa.setTime(iGrow.getHora_inicio());
			// Lights-off is start plus the photoperiod in hours. 06:00 with 18 h gives 00:00 the
			// next day.
			horaApa.add(Calendar.HOUR_OF_DAY, iGrow.getFotoperiodo());
			timeIni = getHoraInt(horaIni);
			timeApa = getHoraInt(horaApa);

			Calendar horaEOD = new GregorianCalendar();
			horaEOD.setTime(horaApa.getTime());
			if (iGrow.getEOD() != Luminaria.EODmode.OFF) {
				// The minutes are read from characters at index 2 and 3 of the enum constant's
				// name, so renaming EODmode constants changes or breaks this parse. EON reads
				// index 1 and 2, and MNP reads index 2 and 3.
				horaEOD.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEOD().toString().substring(2, 4)));
				timeEOD = getHoraInt(horaEOD);
			}
			Calendar horaEON = new GregorianCalendar();
			horaEON.setTime(horaIni.getTime());
			if (iGrow.getEON() != Luminaria.EONmode.OFF) {
				horaEON.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEON().toString().substring(1, 3)));
				timeEON = getHoraInt(horaEON);
			}

			Calendar horaMNP1 = new GregorianCalendar();
			Calendar horaMNP2 = new GregorianCalendar();
			horaMNP2.setTime(horaApa.getTime());
			if (iGrow.getMNP() != Luminaria.MNPmode.OFF) {
				// Places MNP2 in the middle of the dark period in whole hours, using integer
				// division. 24 h day and 13 h photoperiod give 11 / 2 = 5 h after lights-off.
				horaMNP2.add(Calendar.HOUR_OF_DAY, (iGrow.getDuracionDia() - iGrow.getFotoperiodo()) / 2);
				timeMNP2 = getHoraInt(horaMNP2);
				horaMNP1.setTime(horaMNP2.getTime());
				horaMNP1.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getMNP().toString().substring(2, 4)));
				timeMNP1 = getHoraInt(horaMNP1);
			}

			Calendar horaUVC1 = new GregorianCalendar();
			Calendar horaUVC2 = new GregorianCalendar();
			if (iGrow.getDosisUVC() != 0) {
				//calculamos el tiempo de UVC segun la dosis y la altura
				int alturaCultivo = (Integer.parseInt(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].toString().substring(0, 3)) + 5) * 2;
				float dosisUVC = iGrow.getDosisUVC();
				// The product is truncated before squaring: 70 * 1.192 = 83.44 becomes 83.
				float distanciaUVC = (int) (alturaCultivo * 1.192);
				// UVC exposure time in minutes: dose times distance squared over 15.048, cast to
				// int, then integer-divided by 60. Example: dose 1 and distance 83 give 6889 /
				// 15.048 = 457.8, cast to 457, then 7 minutes.
				int tiempoUVC1 = (int) (dosisUVC * distanciaUVC * distanciaUVC / 15.048F) / 60; //en minutos
				switch (iGrow.getUVCHora()) {
					case Amanecer:
						if (timeEON != -1) {
							horaUVC2.setTime(horaEON.getTime());
						} else {
							horaUVC2.setTime(horaIni.getTime());
						}
						// With EON active, UVC must finish 5 minutes before the pre-dawn phase,
						// not before lights-on.
						horaUVC2.add(Calendar.MINUTE, -5);  //Cinco minutos de margen
						horaUVC1.setTime(horaUVC2.getTime());
						horaUVC1.add(Calendar.MINUTE, -tiempoUVC1);
						timeUVC1 = getHoraInt(horaUVC1);
						timeUVC2 = getHoraInt(horaUVC2);
						st2send_Uvc_now = "am";
						break;
					case Atardecer:
						horaUVC1.setTime(horaApa.getTime());
						// UVC starts 10 minutes after lights-off.
						horaUVC1.add(Calendar.MINUTE, 10);
						timeUVC1 = getHoraInt(horaUVC1);
						horaUVC2.setTime(horaUVC1.getTime());
						horaUVC2.add(Calendar.MINUTE, tiempoUVC1);
						timeUVC2 = getHoraInt(horaUVC2);
						st2send_Uvc_now = "at";
						break;
					case Medianoche:
						//Al centro del periodo de oscuridad
						horaUVC2.setTime(horaApa.getTime());
						// Centres the UVC window on the middle of the dark period. UVC2 ends half
						// the exposure after that midpoint. Example: 6 h dark and 7 min exposure
						// give UVC2 at off + 3 + 180 = 183 min and UVC1 at 176 min.
						horaUVC2.add(Calendar.MINUTE, tiempoUVC1 / 2 + (iGrow.getDuracionDia() - iGrow.getFotoperiodo()) * 60 / 2);
						timeUVC2 = getHoraInt(horaUVC2);
						horaUVC1.setTime(horaUVC2.getTime());
						horaUVC1.add(Calendar.MINUTE, -tiempoUVC1);
						timeUVC1 = getHoraInt(horaUVC1);
						st2send_Uvc_now = "mn";
						//Cambiamos la hora del MNP
						if (iGrow.getMNP() != Luminaria.MNPmode.OFF) {
							horaMNP2.setTime(horaUVC1.getTime());
							horaMNP2.add(Calendar.MINUTE, -5);  //Cinco minutos de margen
							timeMNP2 = getHoraInt(horaMNP2);
							horaMNP1.setTime(horaMNP2.getTime());
							horaMNP1.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getMNP().toString().substring(2, 4)));
							timeMNP1 = getHoraInt(horaMNP1);
						}
						break;
					default:
						st2send_Uvc_now = "xx";
						break;
				}

			} else {
				st2send_Uvc_now = "xx";
			}


			List<Evento> listaEventos = new ArrayList<>();
			// Daily events are repeated getUVCfrec times, each copy shifted by getDuracionDia
			// hours. UVC events are added only on the first pass. If getUVCfrec is below 1 the
			// list stays empty and get(0) below throws.
			for (int i = 1; i <= iGrow.getUVCfrec(); i++) {
				if (timeIni != -1) {
					// Clone, because horaIni is advanced in place right after. Without it every
					// event would share the last time.
					listaEventos.add(new Evento(Evento.tipo_evento.INICIO, (Calendar) horaIni.clone(), timeIni));
					horaIni.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeIni = getHoraInt(horaIni);
				}
				if (timeApa != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.APAGADO, (Calendar) horaApa.clone(), timeApa));
					horaApa.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeApa = getHoraInt(horaApa);
				}
				if (timeEON != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.EON, (Calendar) horaEON.clone(), timeEON));
					horaEON.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeEON = getHoraInt(horaEON);
				}
				if (timeEOD != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.EOD, (Calendar) horaEOD.clone(), timeEOD));
					horaEOD.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeEOD = getHoraInt(horaEOD);
				}
				if (timeMNP1 != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.MNP1, (Calendar) horaMNP1.clone(), timeMNP1));
					horaMNP1.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeMNP1 = getHoraInt(horaMNP1);
				}
				if (timeMNP2 != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.MNP2, (Calendar) horaMNP2.clone(), timeMNP2));
					horaMNP2.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeMNP2 = getHoraInt(horaMNP2);
				}
				if (timeUVC1 != -1 && i == 1) {
					listaEventos.add(new Evento(Evento.tipo_evento.UVC1, (Calendar) horaUVC1.clone(), timeUVC1));
					horaUVC1.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeUVC1 = getHoraInt(horaUVC1);
				}
				if (timeUVC2 != -1 && i == 1) {
					listaEventos.add(new Evento(Evento.tipo_evento.UVC2, (Calendar) horaUVC2.clone(), timeUVC2));
					horaUVC2.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeUVC2 = getHoraInt(horaUVC2);
				}
			}

			//ordenamos
			Collections.sort(listaEventos);
			//añadimos punto de cierre ciclo
			Calendar horafincalendar = new GregorianCalendar();
			// ENDCICLE is the earliest event plus the whole repeated span. It is appended after
			// sorting so it is always last. Earliest 05:50, a 24 h day and frequency 2 give 05:50,
			// 48 h later.
			horafincalendar.setTime(listaEventos.get(0).getTime().getTime());
			horafincalendar.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia() * iGrow.getUVCfrec());
			timeFin = getHoraInt(horafincalendar);
			listaEventos.add(new Evento(Evento.tipo_evento.ENDCICLE, (Calendar) horafincalendar.clone(), timeFin));


			// Only this branch guards against a null list.
			if (Mensajes == null) Mensajes = new LinkedList<>();
			next_mensaje = 0;
			Mensajes.clear();
			Mensajes.add("xxx\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("k\r\n");
			Mensajes.add("b,a\r\n");
			if (iGrow.getModelo().equals("JANUS")){
				if (Async_mode){
					Mensajes.add("st,8\r\n");
				}else{
					Mensajes.add("st,5\r\n");
				}
			}else if(iGrow.getModelo().equals("PHOBOS")) {
				if (Async_mode) {
					Mensajes.add("st,9\r\n");
				} else {
					Mensajes.add("st,6\r\n");
				}
			}else if(iGrow.getModelo().equals("DEIMOS")) {
				if (Async_mode) {
					Mensajes.add("st,A\r\n");
				} else {
					Mensajes.add("st,7\r\n");
				}
			}
			Mensajes.add("sh," + getHoraString(horaActual) + "\r\n");
			// Six digits: day, month, two-digit year.
			Mensajes.add("sf," + DateFormat.format("ddMMyy", horaActual.getTime()) + "\r\n");
			Mensajes.add("sa," + Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()] + "\r\n");
			// Colour percentages are zero-padded to three digits, so 5 becomes "005".
			Mensajes.add("sd," + Luminaria.ListaDutys[iGrow.getDuty().ordinal()] + "," + String.format("%03d", iGrow.getPercent_rojo())+ "," + String.format("%03d", iGrow.getPercent_azul())+ "," + String.format("%03d", iGrow.getPercent_blanco()) + "\r\n");
			Mensajes.add("su," + iGrow.getStringMolesProg() + "," + iGrow.getStringEspecie() + "," + iGrow.getCalidad() + "\r\n");

			// Slot index for each "sv" line. It grows only when a line is added, so the slots stay
			// contiguous.
			int ss = 0;
			for (int i = 0; i < listaEventos.size(); i++) {
				Evento eventoActual = listaEventos.get(i);
				// Flowering mode forces duty 63 on every event, whatever duty is selected.
				if (iGrow.isFloracion()) {
					eventoActual.setDuty(63);
				} else {
					eventoActual.setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrow.getDuty().ordinal()]));
				}

				switch (eventoActual.getTipo()) {
					case APAGADO:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.APAGADO);
						// Trailing labels are padded to six characters, such as "off   " and "mnp1
						// ". "uvc1" plus the two-letter suffix also makes six.
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF + ",001,off   \r\n");
						break;
					case EON:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,true,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_EON +  "," + st2send_frecuencia + ",eon   \r\n");
						break;
					case EOD:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,true);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_EOD +  "," + st2send_frecuencia + ",eod   \r\n");
						break;
					case MNP1:
						eventoActual.setModo('c');
						if (st2send_MNP.equalsIgnoreCase("raa")) {
							eventoActual.setAllColors(true, false, false);
						} else if (st2send_MNP.equalsIgnoreCase("aaf")) {
							eventoActual.setAllColors(false, false, true);
						} else {
							eventoActual.setAllColors(false, false, false);
						}
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_MNP +  "," + st2send_frecuencia + ",mnp1  \r\n");
						break;
					case MNP2:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF +  ",001,mnp2  \r\n");
						break;
					case UVC1:
						eventoActual.setModo('p');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.PULSANTE);
						// The suffix is "am", "at", "mn" or "xx", according to when the UVC runs.
						Mensajes.add("sv," + ss++ + ",p," + String.format("%04d", eventoActual.getHora()) + ",aac,mmm,uvc1" + st2send_Uvc_now + "\r\n");
						break;
					case UVC2:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF + ",001,uvc2  \r\n");
						break;
					case ENDCICLE:
						eventoActual.setModo('m');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.APAGADO);
						Mensajes.add("sv," + ss++ + ",m," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF + ",001,end   \r\n");
						break;
					default:
						eventoActual.setModo(st2send_modo);
						eventoActual.setAllColors(true,true,true);
						eventoActual.setModoFuncionamiento(st2send_modo);
						switch (iGrow.getModo_cultivo()) {
							case 0:
								//Modo Solo
								Mensajes.add("sv," + ss++ + "," + st2send_modo +  "," + String.format("%04d", eventoActual.getHora()) + "," + st2send_Colores + "," + st2send_frecuencia + ",on_s  \r\n");
								break;
							case 1:
								//Modo Avanzado
								Mensajes.add("sv," + ss++ + "," + st2send_modo +  "," + String.format("%04d", eventoActual.getHora()) + "," + st2send_Colores + "," + st2send_frecuencia + ",on_a  \r\n");
								break;
							// A modo_cultivo other than 0 or 1 sends nothing for this event, and
							// the slot index is not consumed.
							default:
								break;
						}
						break;
				}
			}
			Mensajes.add("gq\r\n");
			Mensajes.add("k\r\n");
			Mensajes.add("h\r\n");
			Mensajes.add("e,d\r\n");
		}
		//dialogo de progreso del envio
		progressEnvio = new ProgressDialog(this,R.style.myDialogTheme);
		progressEnvio.setTitle("Bluetooth");
		progressEnvio.setMessage(getString(R.string.enviando_datos));
		progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressEnvio.setCancelable(false);
		// The bar's range is the message count, so each sent line can advance it by one.
		progressEnvio.setMax(Mensajes.size());
		progressEnvio.setIcon(R.drawable.ic_bt_on);
		progressEnvio.show();

	}


}
