/*
 * JavaFX controller for a match-analysis betting screen, backed by the GuiMysql singleton. It
 * loads the matches for a chosen date, scores each one with SoccerMatchAnalysis against its
 * league's settings, and lists those with a bet value; Submit then stores a home or away bet
 * chosen by the sign of that value. Checking open bets settles them by score, credits winnings to
 * the bank field and recomputes the stake from bank and percentage. While a lost bet is listed,
 * selecting a qualifying match sizes its stake to recover the debt of that bet chain, and
 * submitting it links the new bet as covering the lost one. A per-league stats table of map rows
 * is seeded at startup and updated whenever a bet settles.
 */
package controllers;

import data.GuiMysql;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.MapValueFactory;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.converter.FloatStringConverter;

import objects.League;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;
import objects.bets.Bet;

public class AnalysisTestController implements Initializable {
    /**
     * Exclusive odds bounds for cover bets, used by isActiveBet and setNewBet: odds of 1.25 or
     * 2.25 themselves do not qualify.
     */
    private static final float MIN_COVER_ODDS = 1.25f;
    private static final float MAX_COVER_ODDS = 2.25f;
    /**
     * Shared two-decimal formatter whose rounding mode and '.' separator are set in initialize, so
     * every stake parsed back from its output depends on initialize having run first.
     */
    private static final DecimalFormat FLOAT_FORMATTER = new DecimalFormat("0.00");

    /**
     * Match-table columns created in code; initialize binds them to SoccerMatch properties and
     * adds them to gameViewTable in a fixed order.
     */
    TableColumn<SoccerMatch, String> homeTeamNameColumn = new TableColumn<>("Home Team");
    TableColumn<SoccerMatch, String> awayTeamNameColumn = new TableColumn<>("Away Team");
    TableColumn<SoccerMatch, Float> odds1Column = new TableColumn<>("1");
    TableColumn<SoccerMatch, Float> oddsXColumn = new TableColumn<>("X");
    TableColumn<SoccerMatch, Float> odds2Column = new TableColumn<>("2");
    TableColumn<SoccerMatch, String> leagueNameColumn = new TableColumn<>("League");
    TableColumn<SoccerMatch, String> countryNameColumn = new TableColumn<>("Country");
    TableColumn<SoccerMatch, String> analyzeValueColumn = new TableColumn<>("Value");
    TableColumn<SoccerMatch,Float> matchBetAmountColumn = new TableColumn<>("Bet Amount");
    TableColumn<SoccerMatch, Void> addBetColumn = new TableColumn<>("Add Bet");

    /**
     * Active-bet columns; initialize binds them to Bet properties and adds them to
     * activeBetsTable.
     */
    TableColumn<Bet,String> matchupColumn = new TableColumn<>("Matchup");
    TableColumn<Bet,Float> oddsColumn = new TableColumn<>("Odds");
    TableColumn<Bet,Float> betAmountColumn = new TableColumn<>("BetAmount");
    TableColumn<Bet, Bet.Status> statusColumn = new TableColumn<>("Status");
    TableColumn<Bet,Integer> homeScoreColumn = new TableColumn<>("Home Score");
    TableColumn<Bet,Integer> awayScoreColumn = new TableColumn<>("Away Score");
    TableColumn<Bet,Integer> betCoveredNumberColumn = new TableColumn<>("Bet Covered Number");

    @FXML
    TableView<Bet> activeBetsTable;
    @FXML
    TableView<SoccerMatch> gameViewTable;

    /////////////// BET STATS TAB ///////////////
    @FXML
    TableView<Map<String, Object>> leagueBetStatsTable;
    /**
     * Map keys shared by the stats columns' MapValueFactory bindings and by the rows built in
     * createNewStatRow and updated in updateStatsPanel, so a key must match in both places for its
     * cell to show a value.
     */
    public static final String STATS_LEAGUE_NAME = "statsLeagueName";
    public static final String STATS_HOME_WIN = "statHomeWin";
    public static final String STATS_HOME_LOSS = "statsHomeLoss";
    public static final String STATS_AWAY_WIN = "statsAwayWin";
    public static final String STATS_AWAY_LOSS = "statsAwayLoss";
    public static final String STATS_HOME_PERCENT = "statsHomePercent";
    public static final String STATS_AWAY_PERCENT = "statsAwayPercent";
    public static final String STATS_TOTAL_PERCENT = "statsTotalPercent";

    @FXML
    TableColumn<Map, String> statsLeagueNameColumn = new TableColumn<>("League");
    @FXML
    TableColumn<Map, Integer> statsHomeWinColumn = new TableColumn<>("Home Win");
    @FXML
    TableColumn<Map, Integer> statsHomeLossColumn = new TableColumn<>("Home Loss");
    @FXML
    TableColumn<Map, Float> statsHomePercentColumn = new TableColumn<>("Home Percent");
    @FXML
    TableColumn<Map, Integer> statsAwayWinColumn = new TableColumn<>("Away Win");
    @FXML
    TableColumn<Map, Integer> statsAwayLossColumn = new TableColumn<>("Away Loss");
    @FXML
    TableColumn<Map, Float> statsAwayPercentColumn = new TableColumn<>("Away Percent");
    @FXML
    TableColumn<Map, Float> statsTotalPercentColumn = new TableColumn<>("Total Percent");

    @FXML
    Button checkBetsButton;
    @FXML
    Button getMatchesButton;
    @FXML
    DatePicker date;
    @FXML
    TextField bankTextField;
    @FXML
    TextField bettingPercentTextField;


    /**
     * Base stake applied to listed matches; starts at 10 and is replaced by bank × percent / 100
     * whenever checkValidBetAmount or updateBetAmount can parse both fields.
     */
    private float currentBetAmount = 10f;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The formatter is configured before any listener can fire, since every stake is computed
        // by formatting a value and parsing the text back as a float.
        FLOAT_FORMATTER.setRoundingMode(RoundingMode.UP);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols (Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        FLOAT_FORMATTER.setDecimalFormatSymbols(dfs);

        // Each keystroke in the percent field recomputes the stake; an empty field is skipped, and
        // unparsable text is ignored inside checkValidBetAmount.
        bettingPercentTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.length() > 0){
                checkValidBetAmount();
            }
        });

        // Add listener to date changes
        date.valueProperty().addListener((observable, oldValue, newValue) -> {
            // A new date empties the match table, so matches from another day are never mixed with
            // the next load.
            if(oldValue != newValue){
                gameViewTable.getItems().clear();
            }
        });
        // Add listener to game selection changes. This adds the given bet amount to the selected game.
        gameViewTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // The match losing selection goes back to the base stake and drops its linked lost
            // bet, so only the selected match carries a cover stake and a previousBet for
            // setNewBet to use.
            if(oldValue != null) {
                oldValue.setBetAmount(currentBetAmount);
                oldValue.setPreviousBet(null);
            }
            // The newly selected match gets a stake from getNewBetValue, which may also attach the
            // lost bet it would cover.
            if(newValue != null)
                newValue.setBetAmount(getNewBetValue(newValue));
            // Both tables are refreshed because getNewBetValue can change a listed bet's covered
            // number as well as the match's stake.
            gameViewTable.refresh();
            activeBetsTable.refresh();
        });

        // Setup game view tab
        homeTeamNameColumn.setCellValueFactory(new PropertyValueFactory<>("homeTeamName"));
        awayTeamNameColumn.setCellValueFactory(new PropertyValueFactory<>("awayTeamName"));
        odds1Column.setCellValueFactory(new PropertyValueFactory<>("odds1"));
        oddsXColumn.setCellValueFactory(new PropertyValueFactory<>("oddsX"));
        odds2Column.setCellValueFactory(new PropertyValueFactory<>("odds2"));
        leagueNameColumn.setCellValueFactory(new PropertyValueFactory<>("leagueName"));
        countryNameColumn.setCellValueFactory(new PropertyValueFactory<>("countryName"));
        analyzeValueColumn.setCellValueFactory(new PropertyValueFactory<>("analysisValue"));
        matchBetAmountColumn.setCellValueFactory(new PropertyValueFactory<>("betAmount"));


        // Cell factory that adds a submit button to each row in the table.
        Callback<TableColumn<SoccerMatch, Void>, TableCell<SoccerMatch, Void>> cellFactory = new Callback<TableColumn<SoccerMatch, Void>, TableCell<SoccerMatch, Void>>() {
            @Override
            public TableCell<SoccerMatch, Void> call(final TableColumn<SoccerMatch, Void> param) {
                final TableCell<SoccerMatch, Void> cell = new TableCell<>() {

                    private final Button btn = new Button("Submit");

                    {
                        btn.setOnAction((ActionEvent event) -> {
                            SoccerMatch data = getTableView().getItems().get(getIndex());
                            addToBets(data);
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows show no button, so Submit cannot fire on an index with no
                        // match behind it.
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

        addBetColumn.setCellFactory(cellFactory);

        gameViewTable.getColumns().addAll(new TableColumn[] {homeTeamNameColumn,awayTeamNameColumn,odds1Column,oddsXColumn,odds2Column,countryNameColumn,
                    leagueNameColumn,analyzeValueColumn,matchBetAmountColumn,addBetColumn});

        // Editing is enabled so the three odds columns can be corrected by hand; each commit
        // writes the parsed float back into the row's SoccerMatch, which later stake and cover
        // checks read.
        gameViewTable.setEditable(true);

        odds1Column.setCellFactory(TextFieldTableCell.forTableColumn(new FloatStringConverter()));
        odds1Column.setOnEditCommit(
                (EventHandler<TableColumn.CellEditEvent<SoccerMatch, Float>>) t -> {
                    ((SoccerMatch) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    ).setOdds1(t.getNewValue());
                });

        oddsXColumn.setCellFactory(TextFieldTableCell.forTableColumn(new FloatStringConverter()));
        oddsXColumn.setOnEditCommit(
                (EventHandler<TableColumn.CellEditEvent<SoccerMatch, Float>>) t -> {
                    ((SoccerMatch) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    ).setOddsX(t.getNewValue());
                });

        odds2Column.setCellFactory(TextFieldTableCell.forTableColumn(new FloatStringConverter()));
        odds2Column.setOnEditCommit(
                (EventHandler<TableColumn.CellEditEvent<SoccerMatch, Float>>) t -> {
                    ((SoccerMatch) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    ).setOdds2(t.getNewValue());
                });
        // Setup active bet table
        matchupColumn.setCellValueFactory(new PropertyValueFactory<>("matchup"));
        matchupColumn.setMinWidth(100);
        oddsColumn.setCellValueFactory(new PropertyValueFactory<>("betOdds"));
        betAmountColumn.setCellValueFactory(new PropertyValueFactory<>("betAmount"));
        homeScoreColumn.setCellValueFactory(new PropertyValueFactory<>("homeScore"));
        awayScoreColumn.setCellValueFactory(new PropertyValueFactory<>("awayScore"));
        betCoveredNumberColumn.setCellValueFactory(new PropertyValueFactory<>("betCoveredNumber"));
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));

        activeBetsTable.getColumns().addAll(new TableColumn[] {matchupColumn,oddsColumn,betAmountColumn,statusColumn,homeScoreColumn,awayScoreColumn,betCoveredNumberColumn});

        // Active bets load before the stats panel is built, and both before any match is shown, so
        // a lost bet is already listed when the first match is selected.
        getActiveBets();
        // Setup Bet stats panel
        statsLeagueNameColumn.setCellValueFactory(new MapValueFactory<>(STATS_LEAGUE_NAME));
        statsHomeWinColumn.setCellValueFactory(new MapValueFactory<>(STATS_HOME_WIN));
        statsHomeLossColumn.setCellValueFactory(new MapValueFactory<>(STATS_HOME_LOSS));
        statsAwayWinColumn.setCellValueFactory(new MapValueFactory<Integer>(STATS_AWAY_WIN));
        statsAwayLossColumn.setCellValueFactory(new MapValueFactory<Integer>(STATS_AWAY_LOSS));
        statsHomePercentColumn.setCellValueFactory(new MapValueFactory<Float>(STATS_HOME_PERCENT));
        statsAwayPercentColumn.setCellValueFactory(new MapValueFactory<Float>(STATS_AWAY_PERCENT));
        statsTotalPercentColumn.setCellValueFactory(new MapValueFactory<Float>(STATS_TOTAL_PERCENT));

        // Seeds the stats rows from the stored bet statistics; later updates from checkBet add to
        // these counts.
        initializeStatsPanel();
    }

    /**
     * Every loaded match starts with the base stake; the stake is skipped when it is 0 or less,
     * leaving the match's own amount.
     */
    private void addMatchesToTable(List<SoccerMatch> matches) {
        ObservableList<SoccerMatch> currentMatches = FXCollections.observableArrayList();
        for (SoccerMatch soccerMatch : matches) {
            if(currentBetAmount > 0)
                soccerMatch.setBetAmount(currentBetAmount);
            currentMatches.add(soccerMatch);
        }
        gameViewTable.getItems().addAll(currentMatches);
    }

    /**
     * Stores the integer score from getAnalyzeValue on the match; getMatchesAction then filters on
     * the match's text form of that value.
     */
    private void setAnalyzisValue(SoccerMatch soccerMatch) {
        int analyzeValue = getAnalyzeValue(soccerMatch);
        soccerMatch.setAnalysisValue(analyzeValue);
    }

    /**
     * A positive analysis value places a home ("1") bet and a negative one an away ("2") bet; a
     * value of 0 only prints a message and stores nothing.
     */
    private void addToBets(SoccerMatch data) {
        if(data.getAnalysisValueInt() > 0)
            setNewBet(data, true);
        else if(data.getAnalysisValueInt() < 0)
            setNewBet(data, false);
        else{
            System.out.println("Can't add bets with analysts value "+ data.getAnalysisValueInt());
        }

    }

    private void checkBet(Bet b){
        if(b.getHomeScore() >= 0 && b.getAwayScore() >= 0
                && b.getBet().equals("1") && b.getHomeScore() > b.getAwayScore() ||
                    b.getBet().equals("2") && b.getHomeScore() < b.getAwayScore()){
            b.setStatus(Bet.Status.DONE);
            // The payout credited is odds × stake, the full return, because setNewBet already
            // deducted the stake from the bank when the bet was placed.
            float win = b.getBetOdds() * b.getBetAmount();
            updateBank(win);

        }
        else if(b.getHomeScore() >= 0 && b.getAwayScore() >= 0) {
            b.setStatus(Bet.Status.LOST);
        }
        // The status is written for every checked bet, including ones left OPEN; only settled bets
        // update the stats.
        GuiMysql.getInstance().updateBetStatus(b.getId(),b.getStatus());
        // Settled bets are counted in the per-league stats straight away.
        if(b.getStatus() != Bet.Status.OPEN)
            updateStatsPanel(b);
    }

    @FXML
    private void checkBetsAction(){
        // Only OPEN bets are checked, so a settled bet never credits the bank twice.
        activeBetsTable.getItems().stream().filter(p->p.getStatus() == Bet.Status.OPEN)
                .forEach(this::checkBet);
        activeBetsTable.refresh();
        // The bank may have grown from winnings, so the base stake is recomputed from the new
        // bank.
        updateBetAmount();
    }

    /**
     * Derives the stake from the bank and percentage fields; for example, a bank of 500 and 2
     * percent give 500 × 0.02 = 10.00, which parses to 10.0. Commas are turned into dots so either
     * decimal mark works.
     */
    private void checkValidBetAmount() {
        try{
            float bankValue = Float.parseFloat(bankTextField.getText().replace(",","."));
            float betPercent = Float.parseFloat(bettingPercentTextField.getText().replace(",","."));
            float betAmount = Float.parseFloat(FLOAT_FORMATTER.format(bankValue * (betPercent / 100)));
            currentBetAmount = betAmount;
            gameViewTable.getItems().forEach(i->i.setBetAmount(betAmount));
            gameViewTable.refresh();
        }
        catch (NumberFormatException nfe){
            // Incomplete or invalid input is ignored until it can be parsed
        }
    }

    /**
     * Each loaded bet gets its chain depth from getCoveredBets before it is shown.
     */
    private void getActiveBets() {
        List<Bet> analysisBets = GuiMysql.getInstance().getAnalysisBets();
        analysisBets.forEach(b -> b.setBetCoveredNumber(getCoveredBets(b)));
        activeBetsTable.getItems().addAll(analysisBets);
        activeBetsTable.refresh();
    }

    /**
     * Counts how many bets lie behind this one in its cover chain by following coveredBetId links,
     * with one database lookup per link; for example, if A covers B and B covers C, A gets 2, B
     * gets 1 and C gets 0.
     */
    private int getCoveredBets(Bet b) {
        int returnValue = 0;
        if(b.getCoveredBetId() > 0){
            returnValue = getCoveredBets(GuiMysql.getInstance().getAnalysisBet(b.getCoveredBetId()));
            returnValue++;
        }
        return returnValue;
    }

    private int getAnalyzeValue(SoccerMatch soccerMatch) {
        int result = 0;
        // The score is nonzero only when the match's league info is found and the last-games
        // scoring difference, win-count difference, home/away ratio difference and scoring-total
        // difference all share one sign.
        SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(soccerMatch);
        League league = GuiMysql.getInstance().getLeagueInfo(soccerMatch.getHomeTeam().getTeamLeagueId());
        if(league != null){
            int homeWins = analysis.winLossRatio(league.getWinLossRatio(), true);
            int awayWins = analysis.winLossRatio(league.getWinLossRatio(), false);
            int homeWinLossRatio = analysis.winLossRatioHomeAndAway(league.getWinLossRatioHomeAndAway(), true);
            int awayWinLossRatio = analysis.winLossRatioHomeAndAway(league.getWinLossRatioHomeAndAway(), false);
            int homeScoringTotal = analysis.scoringTotal(league.getScoringTotal(), true);
            int awayScoringTotal = analysis.scoringTotal(league.getScoringTotal(), false);
            int scoringDiffLastGames = analysis.getScoringDiffLastGames(league.getScoringDiffLastGame());

            int winsCountDiff = homeWins - awayWins;
            int winLossRatioDiff = homeWinLossRatio - awayWinLossRatio;
            int scoringTotalDiff = homeScoringTotal - awayScoringTotal;
            if(scoringDiffLastGames<0 && winsCountDiff<0 && winLossRatioDiff<0 && scoringTotalDiff<0){
                // Integer division truncates toward zero; for example, parts −3, −2, −5 and −4 sum
                // to −14, giving −3, while parts 3, 2, 5 and 4 give 3. Mixed signs or any zero
                // part leave 0.
                result = (scoringDiffLastGames + winsCountDiff + winLossRatioDiff + scoringTotalDiff)/4;
            }
            else if(scoringDiffLastGames>0 && winsCountDiff>0 && winLossRatioDiff>0 && scoringTotalDiff>0){
                result = (scoringDiffLastGames + winsCountDiff + winLossRatioDiff + scoringTotalDiff)/4;
            }
        }
        return result;
    }

    /**
     * An empty bank field counts as 0; other unparsable text throws NumberFormatException.
     */
    private float getBank(){
        float bank = 0;
        if(!bankTextField.getText().isEmpty())
            bank = Float.parseFloat(bankTextField.getText().replace(",","."));
        return bank;
    }

    @FXML
    private void getMatchesAction() {
        // Requires a date to be picked, since the selected date is turned into its ISO text for
        // the query.
        List<SoccerMatch> matches = GuiMysql.getInstance().getMatches(1, date.getValue().toString(),"ASC", true);
        matches.forEach(this::setAnalyzisValue);
        // Matches whose analysis value reads "No Bet" are dropped before they are listed.
        matches = matches.stream().filter(m->!m.getAnalysisValue().equals("No Bet")).toList();
        addMatchesToTable(matches);
    }

    /**
     * Returns the stake for a newly selected match, rounded up to two decimals. When the match
     * qualifies under isActiveBet and a LOST bet is listed, the stake is sized so a win recovers
     * the chain's debt; otherwise it is the base stake.
     */
    private Float getNewBetValue(SoccerMatch newValue) {
        float odds = 0;
        float currentDebt = 0f;
        float result = currentBetAmount;

        boolean activeBet = isActiveBet(newValue);
        // Only the first LOST bet in table order is used for recovery.
        Optional<Bet> oBet = activeBetsTable.getItems().stream().filter(p-> p.getStatus() == Bet.Status.LOST).findFirst();
        // If the match qualifies and there is a lost bet, the bet amount is set to cover the debt of that bet chain.
        if(activeBet && oBet.isPresent()){
            Bet bet = oBet.get();
            Bet tempBet = bet;
            int betCoverNumber = 0;
            // Walks the lost bet's cover chain, adding the stake of each earlier bet to the debt
            // and counting the links.
            while(tempBet.getCoveredBetId() > 0){
                tempBet = GuiMysql.getInstance().getAnalysisBet(tempBet.getCoveredBetId());
                currentDebt += tempBet.getBetAmount();
                betCoverNumber++;
            }
            bet.setBetCoveredNumber(betCoverNumber);
            // A chain longer than three links only continues for matches with analysis values of
            // 10 or more in either direction; other matches keep the base stake and link no lost
            // bet.
            if (betCoverNumber > 3 && newValue.getAnalysisValueInt() < 10 && newValue.getAnalysisValueInt() > -10) {
                return Float.parseFloat(FLOAT_FORMATTER.format(new BigDecimal(Float.toString(result))));
            }
            else {
                // The lost bet's own stake joins the debt, and the match is linked to that bet so
                // setNewBet can mark it covered.
                currentDebt += bet.getBetAmount();
                newValue.setPreviousBet(bet);
                if (newValue.getAnalysisValueInt() > 0)
                    odds = newValue.getOdds1();
                else if (newValue.getAnalysisValueInt() < 0)
                    odds = newValue.getOdds2();

                if (currentDebt > 0 && odds > 0) {
                    // Stake = debt / (odds − 1), so the net win repays the debt; for example,
                    // stakes of 20 and 10 in the chain and odds of 1.8 give 30 / 0.8 = 37.5. If
                    // the debt or the odds are not positive, the match's current amount is kept.
                    result = currentDebt / (odds - 1);
                } else if (newValue.getBetAmount() != null) {
                    result = newValue.getBetAmount();
                }
            }
        }
        return Float.parseFloat(FLOAT_FORMATTER.format(new BigDecimal(Float.toString(result))));
    }

    /**
     * A match qualifies for cover betting when the odds on the side its score points to lie
     * strictly between 1.25 and 2.25; a score of 0 never qualifies.
     */
    private boolean isActiveBet(SoccerMatch newValue) {
        boolean isHomeBet = newValue.getAnalysisValueInt() > 0
                && newValue.getOdds1() > MIN_COVER_ODDS && newValue.getOdds1() < MAX_COVER_ODDS;
        boolean isAwayBet = newValue.getAnalysisValueInt() < 0
                && newValue.getOdds2() > MIN_COVER_ODDS && newValue.getOdds2() < MAX_COVER_ODDS;
        return isHomeBet || isAwayBet;
    }

    private void initializeStatsPanel() {
        List<Bet> bets = GuiMysql.getInstance().getAnalysisBetStatistics();
        for (Bet bet : bets) {
            updateStatsPanel(bet);
        }
    }

    /**
     * COVERED bets are stored as DONE before leaving the table, so they do not come back as
     * covered on the next load; the remaining bets are then sorted by stake, highest first.
     */
    @FXML
    private void removeDoneBetsAction() {
        List<Bet> doneBets = activeBetsTable.getItems().stream().filter(p -> p.getStatus() == Bet.Status.DONE
                || p.getStatus() == Bet.Status.COVERED).toList();
        for (Bet bet : doneBets) {
            if(bet.getStatus().equals(Bet.Status.COVERED)){
                GuiMysql.getInstance().updateBetStatus(bet.getId(), Bet.Status.DONE);
            }
            activeBetsTable.getItems().remove(bet);
        }
        activeBetsTable.getItems().sort((b1,b2)-> Float.compare(b2.getBetAmount(),b1.getBetAmount()));
        activeBetsTable.refresh();
    }

    /**
     * Create a new bet on a soccer match. If the match has a previousBet and the odds are within the cover range,
     * then the new bet is covering that bet.
     * @param soccerMatch SoccerMatch object
     * @param isHomeBet true if the bet is on the home team, false if the bet is on the away team.
     */
    private void setNewBet(SoccerMatch soccerMatch, boolean isHomeBet) {
        // The bet's odds come from the side being backed: odds1 for home and odds2 for away.
        float odds = isHomeBet ? soccerMatch.getOdds1() : soccerMatch.getOdds2();
        Bet bet = new Bet(-1, soccerMatch, isHomeBet?"1":"2", soccerMatch.getBetAmount(),odds);
        // Covering needs both a linked lost bet, set by getNewBetValue on selection, and odds
        // inside the cover range.
        boolean shouldCover = soccerMatch.getPreviousBet() != null
                && odds > MIN_COVER_ODDS && odds < MAX_COVER_ODDS;
        if(shouldCover){
            // The returned database id replaces the -1 passed to the Bet constructor, and links
            // this new bet to the one it covers.
            int betId = GuiMysql.getInstance().addAnalysisBet(bet);
            bet.setId(betId);
            soccerMatch.getPreviousBet().setStatus(Bet.Status.COVERED);
            bet.setCoveredBetId(soccerMatch.getPreviousBet().getId());
            // The new bet sits one link deeper in the chain than the bet it covers.
            bet.setBetCoveredNumber(soccerMatch.getPreviousBet().getBetCoveredNumber()+1);
            GuiMysql.getInstance().setBetCovered(betId, bet.getCoveredBetId());
            try{
                // Setting the covered bet at its own index makes the table redraw its new status;
                // if that bet is not listed, indexOf gives −1 and the set fails. The finally block
                // still stores COVERED in the database either way.
                activeBetsTable.getItems().set(activeBetsTable.getItems().indexOf(soccerMatch.getPreviousBet()), soccerMatch.getPreviousBet());
            }catch (IndexOutOfBoundsException e){
                System.out.printf("Failed to update bet between %s - %s to covered %n",soccerMatch.getPreviousBet().getHomeTeamName(),soccerMatch.getPreviousBet().getAwayTeamName());
            }finally{
                GuiMysql.getInstance().updateBetStatus(soccerMatch.getPreviousBet().getId(), Bet.Status.COVERED);
            }
        }
        else{
            bet.setId(GuiMysql.getInstance().addAnalysisBet(bet));
        }

        // The stake is taken from the bank as soon as the bet is placed; checkBet later credits
        // odds × stake on a win.
        activeBetsTable.getItems().add(bet);
        updateBank(-bet.getBetAmount());
    }

    /**
     * Adds the value to the bank field's parsed amount and writes the sum back as text; an empty
     * field is left untouched, so no bank is tracked.
     */
    private void updateBank(float value){
        if(!bankTextField.getText().isEmpty()){
            float bank = Float.parseFloat(bankTextField.getText().replace(",","."));
            bank += value;
            bankTextField.setText(String.valueOf(bank));
        }
    }

    /**
     * Recomputes the base stake from the current bank and percentage and applies it to every
     * listed match, replacing any cover stake on a selected match.
     */
    private void updateBetAmount(){
        if(!bettingPercentTextField.getText().isEmpty()){
            float betLevel = Float.parseFloat(bettingPercentTextField.getText().replace(",","."));
            currentBetAmount = Float.parseFloat(FLOAT_FORMATTER.format(getBank() * (betLevel / 100))
                    .replace(",","."));
            gameViewTable.getItems().forEach(i->i.setBetAmount(currentBetAmount));
            gameViewTable.refresh();
        }
    }

    /**
     * Finds the stats row for the bet's league by name; the first bet from a league creates its
     * row with counts and percentages already set.
     */
    private void updateStatsPanel(Bet b){
        String leagueName = b.getMatch().getLeagueName();
        Optional<Map<String,Object>> leagueStatsRow = leagueBetStatsTable.getItems().stream()
                .filter(p -> p.get(STATS_LEAGUE_NAME) != null && leagueName.equals(p.get(STATS_LEAGUE_NAME)))
                .findFirst();
        if(leagueStatsRow.isEmpty()){
            Map<String,Object> newItem = createNewStatRow(b, leagueName);
           ObservableList<Map<String,Object>> items = leagueBetStatsTable.getItems();
           items.add(newItem);
        }else{
            Map<String,Object> map = leagueStatsRow.get();
            boolean isHomeWin = isHomeWin(b);
            boolean isBetOnHome = b.isBetOnHomeTeam();
            boolean isAwayWin = isAwayWin(b);
            boolean isBetOnAway = b.isBetOnAwayTeam();
            // Exactly one counter rises per settled bet; a draw counts as a loss for either side,
            // since neither win check holds.
            if(isBetOnHome && isHomeWin){
                map.put(STATS_HOME_WIN,((int)map.get(STATS_HOME_WIN)+1));
            } else if (isBetOnHome && !isHomeWin) {
                map.put(STATS_HOME_LOSS,((int)map.get(STATS_HOME_LOSS)+1));
            } else if (isBetOnAway && isAwayWin) {
                map.put(STATS_AWAY_WIN,((int)map.get(STATS_AWAY_WIN)+1));
            } else if (isBetOnAway && !isAwayWin) {
                map.put(STATS_AWAY_LOSS,((int)map.get(STATS_AWAY_LOSS)+1));
            }

            setStatWinPercents(map);
            // The row is set at its own index so the table sees a change for the mutated map.
            leagueBetStatsTable.getItems().set(leagueBetStatsTable.getItems().indexOf(map),map);
        }

        leagueBetStatsTable.refresh();
    }

    /**
     * Percentages are written only when their counts are nonzero, which avoids dividing by zero;
     * for example, 3 home wins and 1 home loss give 75.0. Until then the percent keys are absent
     * and their cells stay blank.
     */
    private static void setStatWinPercents(Map<String, Object> map) {
        int statsHomeWin = (int)map.get(STATS_HOME_WIN);
        int statsHomeLoss = (int)map.get(STATS_HOME_LOSS);
        if(statsHomeWin > 0 || statsHomeLoss > 0)
            map.put(STATS_HOME_PERCENT,((float)statsHomeWin / (float)(statsHomeWin + statsHomeLoss) ) * 100);
        int statsAwayWin = (int)map.get(STATS_AWAY_WIN);
        int statsAwayLoss = (int)map.get(STATS_AWAY_LOSS);
        if(statsAwayWin > 0 || statsAwayLoss > 0)
            map.put(STATS_AWAY_PERCENT,((float)statsAwayWin / (float)(statsAwayWin + statsAwayLoss) ) * 100);
        if(statsHomeWin + statsHomeLoss + statsAwayWin + statsAwayLoss > 0)
            map.put(STATS_TOTAL_PERCENT,((float)(statsHomeWin + statsAwayWin) / (float)(statsHomeWin + statsHomeLoss + statsAwayWin + statsAwayLoss) ) * 100);
    }

    private boolean isAwayWin(Bet b) {
        return b.getHomeScore() < b.getAwayScore();
    }

    /**
     * Builds a league's first stats row from one bet, starting each counter at 0 or 1; as in
     * updateStatsPanel, a draw counts as a loss on either side.
     */
    private Map<String, Object> createNewStatRow(Bet b, String leagueName) {
        boolean homeWin = isHomeWin(b);
        Map<String, Object> newItem = new HashMap<>();
        newItem.put(STATS_LEAGUE_NAME,leagueName);
        newItem.put(STATS_HOME_WIN, (b.isBetOnHomeTeam() && homeWin) ? 1 : 0);
        newItem.put(STATS_HOME_LOSS,(b.isBetOnHomeTeam() && !homeWin) ? 1 : 0);
        int statsHomeWin = (int)newItem.get(STATS_HOME_WIN);
        int statsHomeLoss = (int)newItem.get(STATS_HOME_LOSS);
        if(statsHomeWin > 0 || statsHomeLoss > 0){
            newItem.put(STATS_HOME_PERCENT,((float)statsHomeWin / (float)(statsHomeWin + statsHomeLoss) ) * 100);
        }
        newItem.put(STATS_AWAY_WIN,(b.isBetOnAwayTeam() && b.getHomeScore() < b.getAwayScore()) ? 1 : 0);
        newItem.put(STATS_AWAY_LOSS,(b.isBetOnAwayTeam() && (b.getHomeScore() > b.getAwayScore() || b.getHomeScore() == b.getAwayScore())) ? 1 : 0);
        int statsAwayWin = (int)newItem.get(STATS_AWAY_WIN);
        int statsAwayLoss = (int)newItem.get(STATS_AWAY_LOSS);
        if(statsAwayWin > 0 || statsAwayLoss > 0){
            newItem.put(STATS_AWAY_PERCENT,((float)statsAwayWin / (float)(statsAwayWin + statsAwayLoss) ) * 100);
        }
        if(statsHomeWin + statsHomeLoss + statsAwayWin + statsAwayLoss > 0)
            newItem.put(STATS_TOTAL_PERCENT,((float)(statsHomeWin + statsAwayWin) / (float)(statsHomeWin + statsHomeLoss + statsAwayWin + statsAwayLoss) ) * 100);

        return newItem;
    }

    /**
     * A draw is not a home win, and isAwayWin above treats it the same way.
     */
    private boolean isHomeWin(Bet b) {
        return b.getHomeScore() > b.getAwayScore();
    }
}
