/*
 * Drives a JavaFX view for studying soccer matches on a picked date and building a trial bet slip
 * from them. Choosing a date reloads the countries, choosing a country loads its leagues, and
 * choosing a league (or the all-matches action) turns each match into a map of averages and
 * derived scores that the table columns read by key. Selecting a row loads earlier results for
 * both teams and passes the teams and goal difference on to the match-stat and statistics tab
 * controllers. The per-row button files a bet into a set whose non-empty subsets are counted as
 * bet systems and later settled against the stored scores. Nearly every query reads the date
 * picker, so a date must be set before any other action.
 */
package controllers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import data.GuiMysql;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.MapValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import objects.League;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;
import objects.TeamStanding;

import org.apache.commons.lang3.NotImplementedException;

import tests.objects.Standing;

public class PastResultsController implements Initializable
{

	@FXML
	AnchorPane basePane;

	@FXML
	TableView<Map<String,Object>> matchTable;

	@FXML
	DatePicker date;

	@FXML
	ComboBox<String> countrySelector;

	@FXML
	ComboBox<String> leagueSelector;
	/**
	 * Each table column reads its cell from the row map under the key set in initialize, so these
	 * keys and the keys written in addMatchesToTable must stay in step; a key missing from a row
	 * leaves that cell empty.
	 */
	@FXML
	TableColumn< Map , String>   gameDateColumn           			= new TableColumn<>("Gamedate");
	@FXML
	TableColumn< Map , String>   homeTeamColumn           			= new TableColumn<>("Home Team");
	@FXML
	TableColumn< Map , String>   awayTeamColumn           			= new TableColumn<>("Away Team");
	@FXML
	TableColumn< Map , Float>   odds1Column                			= new TableColumn<>("odds 1");
	@FXML
	TableColumn< Map , Float>   oddsXColumn     	        		= new TableColumn<>("odds X");
	@FXML
	TableColumn< Map , Float>   odds2Column     	           		= new TableColumn<>("odds 2");
	@FXML
	TableColumn< Map , Float>   goalsHomeColumn              		= new TableColumn<>("Goals home");
	@FXML
	TableColumn< Map , Float>   goalsAwayColumn                     = new TableColumn<>("Goals away");
	@FXML
	TableColumn< Map , Float>   goalDiff                    		= new TableColumn<>("Difference");
	@FXML
	TableColumn< Map , Float>   avgScoreHomeColumn                  = new TableColumn<>("Avg score home");
	@FXML
	TableColumn< Map , Float>   avgConcededHomeColumn               = new TableColumn<>("Avg conceded home");
	@FXML
	TableColumn< Map , Float>   avgScoreAwayColumn 	                = new TableColumn<>("Avg score away");
	@FXML
	TableColumn< Map , Float>   avgConcededAwayColumn 		        = new TableColumn<>("Avg conceded away");
	@FXML
	TableColumn< Map , String>	avgHomeScoredSeason					= new TableColumn<>("AvgHomeScoredThisSeason");
	@FXML
	TableColumn< Map , String>  avgHomeConcededSeason				= new TableColumn<>("AvgHomeConcededThisSeason");
	@FXML
	TableColumn< Map , String>  avgAwayScoredSeason          		= new TableColumn<>("AvgAwayScoredThisSeason");
	@FXML
	TableColumn< Map , String>  avgAwayConcededSeason		 		= new TableColumn<>("AvgAwayConcededThisSeason");
	@FXML
	TableColumn< Map , String>  sumScoringColumn	 		 		= new TableColumn<>("Sum scoring");
	@FXML
	TableColumn< Map , Float>  positionAdjustmentColumn				= new TableColumn<>("PositionAdjustment");
	@FXML
	TableColumn< Map , String>  newScoringTestColumn				= new TableColumn<>("New Scoring test");
	/**
	 * Has no cell value; initialize gives it a cell factory that draws a button in each row that
	 * holds a match.
	 */
	@FXML
	TableColumn<Map, Void>  addToBetsButtonColumn			        = new TableColumn<>("Add bet");
	@FXML
	TableColumn<Map, String> analysisColumn			                = new TableColumn<>("Analysis");
	@FXML
	Text homeTeamPastResultsText;
	@FXML
	Text awayTeamPastResultsText;
	@FXML
	Text previousMeetingsText;
	@FXML
	Text previousReverseMeetingsText;

	/**
	 * Holds the bet count as plain integer text; increaseNumberOfBets parses it, so it must
	 * contain a number, as ClearBetSlip resets it to "0".
	 */
	@FXML
	Label NumberOfGamesText;
	/**
	 * Shows the per-size subset counts written by calculateSystems.
	 */
	@FXML
	TextArea SystemsText;
	@FXML
	Label ReslutsText;
	/**
	 * Display names for the selectors; countries and leagues are bound to the country and league
	 * combo boxes in initialize, so changing these lists changes the choices on screen.
	 */
	ObservableList<String> sports  		= FXCollections.observableArrayList();
	ObservableList<String> countries  	= FXCollections.observableArrayList();
	ObservableList<String> leagues    	= FXCollections.observableArrayList();

	/**
	 * Id/name pairs as returned by the database layer; the selectors show only names, and the two
	 * getXIdFromSelector methods map a chosen name back to its id here, so each list must stay in
	 * step with its display list.
	 */
	private final ArrayList<AbstractMap.SimpleEntry<Integer, String>> sportsList    	   = Lists.newArrayList();
	private final ArrayList<AbstractMap.SimpleEntry<Integer, String>> countriesList     = Lists.newArrayList();
	private final ArrayList<AbstractMap.SimpleEntry<Integer, String>> leaguesList       = Lists.newArrayList();

	/**
	 * Shared database access object; other calls fetch the same instance again through
	 * GuiMysql.getInstance().
	 */
	GuiMysql db = GuiMysql.getInstance();
	private String selectedHomeTeam;
	private String selectedAwayTeam;
	/**
	 * The current bet slip. betSystemDTO does not override equals or hashCode, so the set tells
	 * entries apart by identity and pressing the same row's button twice files two bets.
	 */
	Set<betSystemDTO> bets = new HashSet<>();

	/**
	 * Last league record loaded; addMatchesToTable reloads it only when a row's league differs, so
	 * rows of one league reuse a single lookup.
	 */
	private League leagueInfo;

	@Override
	public void initialize(URL arg0, ResourceBundle arg1)
	{
		// These keys must match the ones put into each row map by addMatchesToTable.
		gameDateColumn.setCellValueFactory( new MapValueFactory<>( "gameDate" ) );
		homeTeamColumn.setCellValueFactory( new MapValueFactory<>( "homeTeam" ) );
		awayTeamColumn.setCellValueFactory( new MapValueFactory<>( "awayTeam" ) );
		odds1Column.setCellValueFactory( new MapValueFactory<>( "odds1" ) );
		oddsXColumn.setCellValueFactory( new MapValueFactory<>( "oddsX" ) );
		odds2Column.setCellValueFactory( new MapValueFactory<>( "odds2" ) );
		goalsHomeColumn.setCellValueFactory( new MapValueFactory<>( "goalsHome" ) );
		goalsAwayColumn.setCellValueFactory( new MapValueFactory<>( "goalsAway" ) );
		goalDiff.setCellValueFactory( new MapValueFactory<>( "goalDiff" ) );
		avgScoreHomeColumn.setCellValueFactory( new MapValueFactory<>( "avgScoreHome" ) );
		avgConcededHomeColumn.setCellValueFactory( new MapValueFactory<>( "avgConcededHome" ) );
		avgScoreAwayColumn.setCellValueFactory( new MapValueFactory<>( "avgScoreAway" ) );
		avgConcededAwayColumn.setCellValueFactory( new MapValueFactory<>( "avgConcededAway" ) );
		avgHomeScoredSeason.setCellValueFactory( new MapValueFactory<>( "avgScoredHomeSeason" ) );
		avgHomeConcededSeason.setCellValueFactory( new MapValueFactory<>( "avgConcededHomeSeason" ) );
		avgAwayScoredSeason.setCellValueFactory( new MapValueFactory<>( "avgScoredAwaySeason" ) );
		avgAwayConcededSeason.setCellValueFactory( new MapValueFactory<>( "avgConcededAwaySeason" ) );
		sumScoringColumn.setCellValueFactory( new MapValueFactory<>( "sumScoring" ) );
		positionAdjustmentColumn.setCellValueFactory( new MapValueFactory<>( "positionAdjustment" ) );
		newScoringTestColumn.setCellValueFactory(new MapValueFactory<>( "newScoringTest" ) );
		analysisColumn.setCellValueFactory(new MapValueFactory<>( "analysis" ) );

		// Builds one button cell per visible row; the button reads the row's map by the cell's
		// current index at click time, so after a reload or scroll the same button files whichever
		// match it now shows.
		Callback<TableColumn<Map, Void>, TableCell<Map, Void>> cellFactory = new Callback<TableColumn<Map, Void>, TableCell<Map, Void>>() {
			@Override
			public TableCell<Map, Void> call(final TableColumn<Map, Void> param) {
				final TableCell<Map, Void> cell = new TableCell<Map, Void>() {

					private final Button btn = new Button("Submit");
					{
						btn.setOnAction(( event) -> {
							Map data = getTableView().getItems().get(getIndex());
							addToBets(data);
						});
					}

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						// Rows with no item get no button, so only rows holding a match can file a
						// bet.
						if (empty) {
							setGraphic(null);
						} else {
							setGraphic(btn);
						}
					}
				};
				return cell;
			}
		};

		addToBetsButtonColumn.setCellFactory(cellFactory);

		basePane.setPrefWidth(0);
		basePane.setPrefHeight(0);


		// Any date change wipes the table, countries and leagues before loading the countries for
		// the new date; getCountriesAtDate clears only the id list, so without clear() first the
		// country selector would collect names from each earlier date.
		date.valueProperty().addListener((ov, oldValue, newValue) ->
		{
			clear();
			getCountriesAtDate();

		});

		// Only the entry named "soccer" is offered after the "Sport" placeholder; other sports
		// from the database are dropped.
		sportsList.addAll(GuiMysql.getInstance().getSports());
		sports.add("Sport");

		for( SimpleEntry< Integer , String > entry : sportsList )
		{
			if( entry.getValue().equals("soccer"))
				sports.add(entry.getValue());
		}

		countrySelector.setItems( countries );
		leagueSelector.setItems( leagues );

		// The selection becomes null when the table is emptied, which updateMatchStats ignores.
		matchTable.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) ->
		{
			updateMatchStats(newSelection);
		});
	}

	/**
	 * Picks a bet type from the row's sumScoring and newScoringTest, tested in order: above 5.0
	 * and 6.5 gives "O 1.5", below 2.0 and 3.5 gives "U 3.5", below 3.0 and 4.5 gives "U 4.5", and
	 * anything else files nothing. For example sumScoring 1.5 with newScoringTest 4.0 fails the
	 * second test on 4.0 and passes the third, so the bet is "U 4.5". The row must also hold id,
	 * homeScore and awayScore.
	 */
	public void addToBets(Map data){

	    String betType = "";
		if(Float.valueOf(data.get("sumScoring").toString()) > 5.0 && Float.valueOf(data.get("newScoringTest").toString()) > 6.5 ){

			betType = "O 1.5";

		}else if(Float.valueOf(data.get("sumScoring").toString()) < 2.0 && Float.valueOf(data.get("newScoringTest").toString()) < 3.5)
		{
			betType = "U 3.5";
		}else if (Float.valueOf(data.get("sumScoring").toString()) < 3.0 && Float.valueOf(data.get("newScoringTest").toString()) < 4.5)
		{
			betType = "U 4.5";
		}
		else{
			return;
		}

		// The stored match scores travel with the bet so CheckBetSlip can settle it without
		// another query.
		bets.add(new betSystemDTO(Integer.valueOf(data.get("id").toString()),Integer.valueOf(data.get("homeScore").toString()),Integer.valueOf(data.get("awayScore").toString()),betType));

		increaseNumberOfBets();
		calculateSystems();

	}

	/**
	 * Adds one to the count shown in NumberOfGamesText by parsing its text; a non-numeric label
	 * throws NumberFormatException.
	 */
	private void increaseNumberOfBets() {
		NumberOfGamesText.setText(String.valueOf(Integer.valueOf(NumberOfGamesText.getText()) + 1));
	}

	/**
	 * Counts every non-empty subset of the slip by size and shows the counts. With 3 bets Guava's
	 * power set has 8 subsets; dropping the empty one leaves 3 of size 1, 3 of size 2 and 1 of
	 * size 3, so the text reads a total of 7 followed by one line per size. The number of subsets
	 * doubles with each added bet.
	 */
	private void calculateSystems(){
		Set<Set<betSystemDTO>> combinations = Sets.powerSet(bets);

		combinations =  combinations.stream().sorted((s1,s2)->Integer.compare(s1.size(),s2.size())).collect(Collectors.toSet());
		String combinationText = "";
		int totalCombinations = 0;
		Map<Integer,Integer> sets = new HashMap<>();
		for (Set<betSystemDTO> set : combinations){
		    if(set.size() > 0){
		        totalCombinations += set.size();
		        sets.put(set.size(), sets.getOrDefault(set.size(),0) + 1);

			}
		}

		// The total is the sum of the per-size counts, which equals 2^n − 1 for n bets.
		String text = "Total Combinations: " + sets.values().stream().mapToInt(Integer::intValue).sum() + "\n";
		StringBuilder sb = new StringBuilder();
		sets.forEach((k,v)->{

			sb.append(k.toString() + "'s: " + v.toString() + "\n");
		});
		text = text + sb.toString();
		SystemsText.setText(text);
	}

	/**
	 * Passes a count of 5, both team names, the picked date and the row's country and league to
	 * the previous-matches query and fills the four text nodes from its result, then marks the two
	 * teams on the match-stat tab and the goal difference on the statistics tab. The row must hold
	 * countryId and leagueId as Integer and goalDiff as a BigDecimal, or the casts throw
	 * ClassCastException.
	 */
	private void updateMatchStats(Map<String, Object> newSelection)
	{

		if( newSelection != null )
		{
			Map<String,String> previousMatches = db.getPreviousMatches( 5 , newSelection.get("homeTeam").toString(), newSelection.get("awayTeam").toString() , date.getValue().toString(), (Integer) newSelection.get("countryId"), (Integer) newSelection.get("leagueId") );

			homeTeamPastResultsText.setText( previousMatches.get( "PrevHomeTeam" ) );
			awayTeamPastResultsText.setText( previousMatches.get( "PrevAwayTeam" ) );
			previousMeetingsText.setText( previousMatches.get( "PrevCombined" ));
			previousReverseMeetingsText.setText( previousMatches.get("PrevReversedCombined") );
			selectedHomeTeam = newSelection.get("homeTeam").toString();
			selectedAwayTeam = newSelection.get("awayTeam").toString();

			// The match-stat selection is cleared first so only this pair stays marked; the flag
			// is true for the home team and false for the away team.
			MatchStatTabController.getInstance().clearSelection();
			MatchStatTabController.getInstance().setTeamSelected(selectedHomeTeam,true);
			MatchStatTabController.getInstance().setTeamSelected(selectedAwayTeam,false);

			StatisticsTabController.getInstance().markValueInTable( ((BigDecimal)newSelection.get( "goalDiff" )).floatValue() );

		}

	}

	/**
	 * Empties the table and both pairs of lists; the selectors stay bound to the now empty display
	 * lists.
	 */
	private void clear()
	{
		matchTable.getItems().clear();

		countriesList.clear();
		leaguesList.clear();

		countries.clear();
		leagues.clear();
	}

	/**
	 * Loads countries for the soccer sport id and the picked date and appends their names to the
	 * display list; it does not clear that list itself, so callers clear it first, as the date
	 * listener does.
	 */
	private void getCountriesAtDate()
	{
		countriesList.clear();
		countriesList.addAll(GuiMysql.getInstance().getCountriesBySport(db.getSportId("soccer"),date.getValue().toString())  );
		countriesList.forEach( c -> countries.add( c.getValue() ) );
	}

	/**
	 * Unlike getCountriesAtDate this clears both of its lists, so picking another country replaces
	 * the league choices rather than adding to them.
	 */
	private void getLeaguesAtDate( int countryId)
	{
		leaguesList.clear();
		leagues.clear();
		leaguesList.addAll( db.getLeaguesByDate( db.getSportId("soccer") , countryId, date.getValue().toString() ) );
		leaguesList.forEach( l -> leagues.add( l.getValue() ) );
	}

	@FXML
	private void getResults()
	{
		throw new NotImplementedException();
	}

	/**
	 * A country is acted on only when its name resolves to a positive id; an unmatched or empty
	 * selection gives -1 and leaves the league selector as it was.
	 */
	@FXML
	private void countrySelected( ActionEvent event )
	{
		if( getCountryIdFromSelector() > 0 )
		{
			getLeaguesAtDate( getCountryIdFromSelector() );
			leagueSelector.setDisable( false );
		}
	}

	/**
	 * Returns the id of the first pair whose name equals the selected country, or -1 when nothing
	 * is selected or no name matches; with duplicate names the earliest pair wins.
	 */
	private int getCountryIdFromSelector(){
		Optional< SimpleEntry<Integer, String> > o = countriesList.stream().filter( p -> p.getValue().equals( countrySelector.getValue() )  )
				.findFirst();

		return o.isPresent() ? o.get().getKey() : -1;
	}

	/**
	 * Same lookup for leagues, against leaguesList.
	 */
	private int getLeagueIdFromSelector(){
		Optional< SimpleEntry<Integer, String> > o = leaguesList.stream().filter( p -> p.getValue().equals( leagueSelector.getValue() ) )
				.findFirst();

		return o.isPresent() ? o.get().getKey() : -1;
	}


	/**
	 * Average total goals in earlier matches of the league where the two teams stood exactly
	 * placementDiff places apart, in a table rebuilt result by result from the matches the query
	 * returns in ascending order. A placementDiff of 0 returns 0 at once, as does a league with no
	 * such match. The date picker must be set, and the query uses sport id 1.
	 */
	private float getAvgGoalsWithSameDiff(int countryId, int leagueId, int placementDiff)
	{
		List<Standing> tempStanding = new ArrayList<>();
		float result = 0.0f;
		int matchedMatches = 0;

		if(placementDiff == 0)
			return 0.0f;

		List<SoccerMatch> matchesBefore = GuiMysql.getInstance().getMatches(1 , countryId , leagueId, date.getValue().toString(), "ASC",false,false);

		// Replays the earlier matches, building a running table to find games between teams this many places apart
		for (SoccerMatch match : matchesBefore) {
			// Matches with a negative home score are skipped, so they neither count toward the
			// average nor change the table.
			if (match.getHomeScore() < 0)
				continue;
			Optional<Standing> homeTeamStanding = tempStanding.stream().filter(ts -> ts.getTeamName().equals(match.getHomeTeam().getTeamName())).findFirst();
			Optional<Standing> awayTeamStanding = tempStanding.stream().filter(ts -> ts.getTeamName().equals(match.getAwayTeam().getTeamName())).findFirst();
			// Positions are list indexes taken before this match is applied, and a team counts
			// only once it is in the table, so a team's first game never counts. For example,
			// indexes 2 and 5 give a difference of 3, and with placementDiff 3 a 2–1 result adds 3
			// goals and one match.
			if (homeTeamStanding.isPresent() && awayTeamStanding.isPresent()) {
				int homeTeamPosition 	= tempStanding.indexOf(homeTeamStanding.get());
				int awayTeamPosition 	= tempStanding.indexOf(awayTeamStanding.get());
				int diff				= Math.abs(homeTeamPosition - awayTeamPosition);

				if (diff == placementDiff)
				{
					matchedMatches++;
					result += match.getHomeScore() + match.getAwayScore();
				}

			}

			// Applies this result to the running table; a team seen for the first time is appended
			// at the end before the sort places it.
			updateStanding(tempStanding, match, tempStanding.stream().filter(p ->  p.getTeamName().equals(match.getHomeTeam().getTeamName()) ).
					findFirst(), tempStanding.stream().filter( p-> p.getTeamName().equals( match.getAwayTeam().getTeamName() ) ).
					findFirst());

			// Sorts by points, highest first; List.sort is stable, so teams level on points keep
			// their earlier relative order, which decides their positions for the next match.
			tempStanding.sort((s1,s2)->{
				return Integer.compare(s2.getPoints(),	s1.getPoints());
			});
		}

		// Example: three matching games with 3, 1 and 2 goals return 6 / 3 = 2.0.
		return matchedMatches > 0 ? result / matchedMatches : 0.0f;
	}

	/**
	 * Applies one result to the running table with three points for a win, one for a draw and none
	 * for a loss. Each side's Optional is the entry found before the call: present entries are
	 * updated in place, absent ones get a new Standing appended. As the three branches show, the
	 * constructor takes name, wins, draws, losses, points and games played, so a first-time winner
	 * enters as 1, 0, 0, 3, 1.
	 */
	private void updateStanding(List<Standing> result, SoccerMatch match, Optional<Standing> homeTeam, Optional<Standing> awayTeam)
	{
		int homeScore = match.getHomeScore();
		int awayScore = match.getAwayScore();

		// The three branches cover every score pair, so each call adds one game to each team.
		if (homeScore > awayScore) {

			homeTeam.ifPresentOrElse(ht -> {
				ht.setWins(ht.getWins()+1);
				ht.setGamesPlayed(ht.getGamesPlayed()+1);
				ht.setPoints(ht.getPoints() + 3);

			}, () -> result.add(new Standing(match.getHomeTeam().getTeamName(), 1, 0, 0, 3, 1)));

			awayTeam.ifPresentOrElse(at -> {
				at.setLosses(at.getLosses()+1);
				at.setGamesPlayed(at.getGamesPlayed()+1);
			}, () -> result.add(new Standing(match.getAwayTeam().getTeamName(), 0, 0, 1, 0, 1)));


		} else if (homeScore == awayScore) {

			homeTeam.ifPresentOrElse(ht -> {
				ht.setDraws(ht.getDraws()+1);
				ht.setGamesPlayed(ht.getGamesPlayed()+1);
				ht.setPoints(ht.getPoints() + 1);
			}, () -> result.add(new Standing(match.getHomeTeam().getTeamName(), 0, 1, 0, 1, 1)));

			awayTeam.ifPresentOrElse(at -> {
				at.setDraws(at.getDraws()+1);
				at.setGamesPlayed(at.getGamesPlayed()+1);
				at.setPoints(at.getPoints() + 1);
			}, () -> result.add(new Standing(match.getAwayTeam().getTeamName(), 0, 1, 0, 1, 1)));


		} else if (homeScore < awayScore) {

			homeTeam.ifPresentOrElse(ht -> {
				ht.setLosses(ht.getLosses()+1);
				ht.setGamesPlayed(ht.getGamesPlayed()+1);

			}, () -> result.add(new Standing(match.getHomeTeam().getTeamName(), 0, 0, 1, 0, 1)));

			awayTeam.ifPresentOrElse(at -> {
				at.setWins(at.getWins()+1);
				at.setGamesPlayed(at.getGamesPlayed()+1);
				at.setPoints(at.getPoints() + 3);

			}, () -> result.add(new Standing(match.getAwayTeam().getTeamName(), 1, 0, 0, 3, 1)));

		}

	}

	/**
	 * Refreshes the standings tab, then loads the league's matches for the picked date and fills
	 * the table; nothing after the standings refresh happens unless the country resolves to a
	 * positive id. The league id for the match query is looked up by name through the database,
	 * while leagueInfo is loaded with the id from leaguesList.
	 */
	@FXML
	private void leagueSelected( ActionEvent event )
	{
		updateStandingsTable();
		if( getCountryIdFromSelector() > 0 )
		{
			List< SoccerMatch> matchesList =  db.getMatches( db.getSportId("soccer"), getCountryIdFromSelector(),
					db.getLeagueId( db.getSportId("soccer"), getCountryIdFromSelector(), leagueSelector.getValue() ),
					date.getValue().toString() ,"ASC" , true, false);

			leagueInfo = GuiMysql.getInstance().getLeagueInfo(getLeagueIdFromSelector());

			addMatchesToTable(matchesList);
		}
	}

	/**
	 * Builds one row map per match and replaces the table's items with them. The average lists are
	 * read as index 0 scored and index 1 conceded. From the season averages it derives sumScoring
	 * as home scored × away conceded + away scored × home conceded; with home 1.8 scored and 1.0
	 * conceded and away 1.2 scored and 1.5 conceded that is 2.7 + 1.2 = 3.9. goalDiff is that same
	 * figure rounded through GuiMysql.round, and goalsHome and goalsAway are the rounded sums 1.8
	 * + 1.5 and 1.2 + 1.0.
	 */
	private void addMatchesToTable(List<SoccerMatch> matchesList) {
		ObservableList< Map<String, Object> > matches =  FXCollections.observableArrayList();

		for( SoccerMatch soccerMatch : matchesList)
		{
			Map< String, Object> match = new HashMap<>();
			match.put( "homeTeam" , soccerMatch.getHomeTeam().getTeamName() );
			match.put( "awayTeam" , soccerMatch.getAwayTeam().getTeamName() );

			match.put( "odds1" ,    soccerMatch.getOdds1() );
			match.put( "oddsX" ,    soccerMatch.getOddsX() );
			match.put( "odds2" ,    soccerMatch.getOdds2() );

			List<Float> avgHomeTeamGoals 			= calculateAvgHomeScore( soccerMatch.getHomeTeam().getTeamId() );
			List<Float> avgAwayTeamGoals 			= calculateAvgAwayScore( soccerMatch.getAwayTeam().getTeamId() );

			List<Float> avgHomeTeamGoalsThisSeason 		= calculateAvgHomeScoreThisSeason( soccerMatch.getHomeTeam().getTeamId() , soccerMatch.getHomeTeam().getCountryId() , soccerMatch.getHomeTeam().getTeamLeagueId()  );
			List<Float> avgAwayTeamGoalsThisSeason 		= calculateAvgAwayScoreThisSeason( soccerMatch.getAwayTeam().getTeamId() , soccerMatch.getAwayTeam().getCountryId() , soccerMatch.getAwayTeam().getTeamLeagueId()  );

			match.put( "gameDate" , 			soccerMatch.getGameDate().toString()  				);
			match.put( "avgScoreHome" ,			avgHomeTeamGoals.get(0)          					);
			match.put( "avgConcededHome" ,		avgHomeTeamGoals.get(1)          					);
			match.put( "avgScoreAway",			avgAwayTeamGoals.get(0)         					);
			match.put( "avgConcededAway" ,		avgAwayTeamGoals.get(1)  	        				);
			match.put( "avgScoredHomeSeason",	avgHomeTeamGoalsThisSeason.get(0) 					);
			match.put( "avgConcededHomeSeason",	avgHomeTeamGoalsThisSeason.get(1) 					);
			match.put( "avgScoredAwaySeason",	avgAwayTeamGoalsThisSeason.get(0)                   );
			match.put( "avgConcededAwaySeason",	avgAwayTeamGoalsThisSeason.get(1)                   );


			match.put( "sumScoring", avgHomeTeamGoalsThisSeason.get(0) * avgAwayTeamGoalsThisSeason.get(1) + avgAwayTeamGoalsThisSeason.get(0) * avgHomeTeamGoalsThisSeason.get(1) );
			match.put( "goalsHome" , GuiMysql.getInstance().round(BigDecimal.valueOf(avgHomeTeamGoalsThisSeason.get(0) + avgAwayTeamGoalsThisSeason.get(1)) , GuiMysql.getInstance().getIncrement() , RoundingMode.HALF_UP)  );
			match.put( "goalsAway" , GuiMysql.getInstance().round(BigDecimal.valueOf(avgAwayTeamGoalsThisSeason.get(0) + avgHomeTeamGoalsThisSeason.get(1)) , GuiMysql.getInstance().getIncrement() , RoundingMode.HALF_UP)  );
			match.put( "goalDiff" , GuiMysql.getInstance().round(BigDecimal.valueOf( avgHomeTeamGoalsThisSeason.get(0) * avgAwayTeamGoalsThisSeason.get(1) + avgAwayTeamGoalsThisSeason.get(0) * avgHomeTeamGoalsThisSeason.get(1) ), GuiMysql.getInstance().getIncrement() , RoundingMode.HALF_UP) );
			match.put( "country" , soccerMatch.getHomeTeam().getCountryName() );

			// League averages use the match's own league and the match date in yyyyMMdd form.
			List<Float> leagueAvarages = GuiMysql.getInstance().getLeagueAvarages(soccerMatch.getHomeTeam().getTeamLeagueId(),soccerMatch.getHomeTeam().getCountryId(),soccerMatch.getGameDate().format(DateTimeFormatter.BASIC_ISO_DATE));

			// positionAdjustment is the average goals in earlier games between teams as far apart
			// in the table as these two, minus the sum of the first two league averages; when
			// getTeamPositionDiff returns 0 the first term is 0, leaving only the negated league
			// sum.
			match.put( "positionAdjustment", getAvgGoalsWithSameDiff( soccerMatch.getHomeTeam().getCountryId() , soccerMatch.getHomeTeam().getTeamLeagueId(), getTeamPositionDiff(soccerMatch) ) - (leagueAvarages.get(0) + leagueAvarages.get(1) ) );
			// newScoringTest adds half the same cross product built from all-time averages to the
			// season figure; continuing the example, an all-time product of 3.0 gives 3.9 + 1.5 =
			// 5.4.
			match.put( "newScoringTest", avgHomeTeamGoalsThisSeason.get(0) * avgAwayTeamGoalsThisSeason.get(1) + avgAwayTeamGoalsThisSeason.get(0) * avgHomeTeamGoalsThisSeason.get(1) + (avgHomeTeamGoals.get(0) * avgAwayTeamGoals.get(1) + avgAwayTeamGoals.get(0) * avgHomeTeamGoals.get(1)) / 2.0f);

			SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(soccerMatch);

			// Rows may come from several leagues, as in getAllMatchesAtDate, so the cached record
			// is reloaded whenever the match's league differs from it.
			if (leagueInfo == null ||leagueInfo.getLeagueId() !=  soccerMatch.getHomeTeam().getTeamLeagueId()   ) {
				leagueInfo = GuiMysql.getInstance().getLeagueInfo(soccerMatch.getHomeTeam().getTeamLeagueId());
			}

			// Without league info the row gets no analysis key and its Analysis cell stays empty.
			if (leagueInfo != null) {

				int homeWinsCount =	analysis.winLossRatio(leagueInfo.getWinLossRatio(), true);
				int awayWindCount = analysis.winLossRatio(leagueInfo.getWinLossRatio(), false );

				int homeWinLossRatioCount = analysis.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), true );
				int awayWinLossRatioCount = analysis.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), false );

				int homeScoringTotal = analysis.scoringTotal(leagueInfo.getScoringTotal(), true);
				int awayScoringTotal = analysis.scoringTotal(leagueInfo.getScoringTotal(), false);

				int scoringDiffLastGames = analysis.getScoringDiffLastGames(leagueInfo.getScoringDiffLastGame());

				int winsCountDiff = homeWinsCount - awayWindCount;
				int winLossRatioDiff = homeWinLossRatioCount - awayWinLossRatioCount;
				int scoringTotalDiff = homeScoringTotal - awayScoringTotal;

				int testValue = 0;

				// Only rate the match when all indicators point the same way
				if(scoringDiffLastGames  < 0 && winsCountDiff < 0 && winLossRatioDiff < 0 && scoringTotalDiff < 0) {
					// Integer division truncates toward zero: indicators 1, 2, 1, 1 give 5 / 4 =
					// 1, and a sum of −5 gives −1.
					testValue = (scoringDiffLastGames + winsCountDiff + winLossRatioDiff + scoringTotalDiff) / 4;
					match.put("analysis", testValue);
				}
				else if(scoringDiffLastGames > 0  &&  winsCountDiff > 0 && winLossRatioDiff > 0 && scoringTotalDiff > 0 )
				{
					testValue = (scoringDiffLastGames + winsCountDiff + winLossRatioDiff + scoringTotalDiff) / 4;
					match.put("analysis", testValue);
				}else{
					// Mixed or zero indicators give the text NoBet instead of a number.
					match.put("analysis", "NoBet");
				}
			}


			match.put("league",soccerMatch.getHomeTeam().getTeamLeague());


			// id, countryId, leagueId, homeScore and awayScore have no columns; addToBets and
			// updateMatchStats read them back.
			match.put("id", soccerMatch.getMatchId());
			match.put("countryId", soccerMatch.getHomeTeam().getCountryId());
			match.put("leagueId", soccerMatch.getHomeTeam().getTeamLeagueId());
			match.put("homeScore", soccerMatch.getHomeScore());
			match.put("awayScore", soccerMatch.getAwayScore());
			DecimalFormat df = new DecimalFormat("#.##");
			df.setRoundingMode(RoundingMode.CEILING);
			matches.add( match );
		}

		// setAll swaps the whole item list at once, dropping rows from any earlier load.
		matchTable.getItems().setAll(matches);
	}



	/**
	 * Places apart of the two teams in the standings of the match's own league on the picked date,
	 * as the League table tab lists them. Returns 0 when either team is missing.
	 */
	private int getTeamPositionDiff(SoccerMatch soccerMatch)
	{
		int countryId = soccerMatch.getHomeTeam().getCountryId();
		int leagueId = soccerMatch.getHomeTeam().getTeamLeagueId();
		String day = date.getValue().toString();
		List<String> teams = GuiMysql.getInstance().getLeagueTable( leagueId, GuiMysql.getInstance().getSeasonFromDate( countryId, leagueId, day ), countryId, day )
				.stream().map( TeamStanding::getTeamName ).toList();
		int homeTeamPos = teams.indexOf( soccerMatch.getHomeTeam().getTeamName() );
		int awayTeamPos = teams.indexOf( soccerMatch.getAwayTeam().getTeamName() );
		// For example, table indexes 1 and 6 give 5, whichever team is at home.
		return homeTeamPos < 0 || awayTeamPos < 0 ? 0 : Math.abs( homeTeamPos - awayTeamPos );
	}

	/**
	 * Pass-through to the database; the two all-time helpers take only the team id, while the
	 * season helpers add country, league and the picked date.
	 */
	private List<Float> calculateAvgHomeScore(int teamId){
		return GuiMysql.getInstance().getAvgHomeScore(teamId);
	}

	private List<Float> calculateAvgAwayScore(int teamId){
		return GuiMysql.getInstance().getAvgAwayScore(teamId);
	}

	/**
	 * Needs the date picker set; the date goes to the query as an ISO yyyy-MM-dd string from
	 * LocalDate.toString.
	 */
	private List<Float> calculateAvgHomeScoreThisSeason( int teamId, final int countryId , final int leagueId ){
		return GuiMysql.getInstance().getAvgHomeScoreThisSeason(teamId, countryId, leagueId , date.getValue().toString()  );
	}

	private List<Float> calculateAvgAwayScoreThisSeason( int teamId, final int countryId , final int leagueId  ){
		return GuiMysql.getInstance().getAvgAwayScoreThisSeason(teamId, countryId , leagueId, date.getValue().toString() );
	}

	/**
	 * Sends the selected league id, -1 when no name matches, and the picked date to the statistics
	 * tab.
	 */
	@FXML
	private void updateStatsTable()
	{
		StatisticsTabController.getInstance().setOverUnderTable( getLeagueIdFromSelector() , date.getValue().toString() );
	}

	/**
	 * Skips the refresh when no country resolves; the season string is derived from country,
	 * league and picked date and passed on with them.
	 */
	@FXML
	private void updateStandingsTable()
	{
		int countryId = getCountryIdFromSelector();
		if( countryId > 0 )
		{
			String seasonFromDate = GuiMysql.getInstance().getSeasonFromDate( countryId , getLeagueIdFromSelector() , date.getValue().toString() );
			MatchStatTabController.getInstance().setLeagueStandingsTable( getLeagueIdFromSelector() , seasonFromDate, countryId, date.getValue().toString() );
		}
	}

	/**
	 * Loads the picked date's matches with sport id 1 and no country or league argument, and fills
	 * the table through addMatchesToTable, which reloads league info as the league changes between
	 * rows.
	 */
	@FXML
	private void getAllMatchesAtDate()
	{
		String dateString = date.getValue().toString();

		List<SoccerMatch> matches = GuiMysql.getInstance().getMatches( 1, dateString, "ASC" , true );
		addMatchesToTable(matches);

	}

	/**
	 * Resets the slip: the count label goes back to "0", which increaseNumberOfBets needs in order
	 * to parse it, and the systems and results texts are emptied.
	 */
	@FXML
	private void ClearBetSlip(){
		this.NumberOfGamesText.setText("0");
		this.SystemsText.setText("");
		this.ReslutsText.setText("");
		bets.clear();
	}

	/**
	 * Settles every non-empty subset of the slip: a subset wins only if all its bets win, and each
	 * subset is a stake of 10. Results are printed to standard output. Example with bets A (won)
	 * and B (lost): {A} adds 1.5 to size 1, {B} subtracts 10 from size 1, and {A, B} subtracts 10
	 * from size 2, so the banks read −8.5 and −10.
	 */
	@FXML
	private void CheckBetSlip(){

		Set<Set<betSystemDTO>> combinations = Sets.powerSet(bets);
		Map<Integer,Integer> resultWins = new HashMap<>();
		Map<Integer,Integer> resultLosses = new HashMap<>();
		int setTest = 0;

		double betAmount = 10;
		Map<Integer,Double> banks = new HashMap<>();

		for (Set<betSystemDTO> set : combinations){
			if(set.size() > 0){
				// setTest only numbers the subsets in the printed log.
				System.out.println("Set " + ++setTest);
				if(set.stream().allMatch(this::isWin)){
					resultWins.put(set.size(), resultWins.getOrDefault(set.size(),0) + 1);
					set.forEach(s -> {
						System.out.println("WIN size " + set.size() + " GameId: " + s.getGameId() + " Score " + s.getHomeScore() + " - " + s.getAwayScore() );
					});
					// A winning subset of size n adds 10 × 1.15^n − 10 once: a winning pair adds
					// 3.225, while a losing subset of any size subtracts 10.
					banks.put(set.size(), banks.getOrDefault(set.size(), 0.0) + (betAmount * Math.pow(1.15 , set.size()) - betAmount) );
				}else{
					resultLosses.put(set.size(), resultLosses.getOrDefault(set.size(),0 ) + 1);
					set.forEach(s -> System.out.println("LOSS size " + set.size() + " GameId: " + s.getGameId() + " Score " + s.getHomeScore() + " - " + s.getAwayScore() + " type " + s.getBetType() ));
					banks.put(set.size(), banks.getOrDefault(set.size(), 0.0) - betAmount );
				}
			}
		}

		StringBuilder losses = new StringBuilder();
		StringBuilder wins = new StringBuilder();
		StringBuilder bankString = new StringBuilder();
		resultLosses.forEach((k,v) -> losses.
				append("Set size: ").
				append(k).
				append(" number of losses: ").
				append(v).
				append("\n"));
		resultWins.forEach((k,v)-> wins.append("Set size: ").append(k).append(" number of Wins: ").append(v).append("\n"));
		banks.forEach((k,v)->bankString.append("Set ").append(k).append(" result ").append(v).append("\n"));
		System.out.println("Results \n WINS \n" + wins.toString() + "\nLOSSES\n" + losses.toString() + "\nBanks:" + bankString );

	}
	/**
	 * Settles one bet from its type string: the first character picks over or under, and the text
	 * from index 2 is the goal line. "O 1.5" wins with 2 or more goals and "U 3.5" with 3 or
	 * fewer; a count equal to the line loses either way, and a prefix other than O or U always
	 * loses. A type shorter than three characters throws.
	 */
	public boolean isWin(betSystemDTO bet){
		boolean result = false;
		String betType = bet.getBetType();
		String overUnder = betType.substring(0,1);
		float res = Float.valueOf(betType.substring(2,betType.length()));
		int gameGoals = bet.getHomeScore() + bet.getAwayScore();
		if(overUnder.equals("O")){
			if(gameGoals > res){
				result = true;
			}else{
				result = false;
			}
		}else if(overUnder.equals("U")){
			if(gameGoals < res){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Plain holder for a filed bet: the match id, its stored final score and the bet type string.
	 * As a non-static inner class each instance keeps a reference to its controller.
	 */
	class betSystemDTO{
		public betSystemDTO(int gameId, int homeScore, int awayScore, String betType) {
			this.gameId = gameId;
			this.homeScore = homeScore;
			this.awayScore = awayScore;
			this.betType = betType;
		}

		int gameId;
		int homeScore;
		int awayScore;

		public int getGameId() {
			return gameId;
		}

		public void setGameId(int gameId) {
			this.gameId = gameId;
		}

		public int getHomeScore() {
			return homeScore;
		}

		public void setHomeScore(int homeScore) {
			this.homeScore = homeScore;
		}

		public int getAwayScore() {
			return awayScore;
		}

		public void setAwayScore(int awayScore) {
			this.awayScore = awayScore;
		}

		public String getBetType() {
			return betType;
		}

		public void setBetType(String betType) {
			this.betType = betType;
		}

		String betType;
	}
}
