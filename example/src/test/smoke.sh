#!/usr/bin/env bash
# Tries the example as a user would: starts it in Jetty on localhost and walks through it with curl.
# Needs the library installed first (mvn -B -q install -DskipTests at the root).
set -uo pipefail
cd "$(dirname "$0")/../.."
PORT=${PORT:-18080}
B=http://localhost:$PORT
mkdir -p target
setsid mvn -B -q jetty:run -Djetty.http.port=$PORT > target/jetty.log 2>&1 &
JETTY=$!
trap 'kill -- -$JETTY 2>/dev/null; wait $JETTY 2>/dev/null' EXIT
for i in $(seq 1 90); do curl -s -o /dev/null $B/public/leia-me.txt && break; sleep 2; done

passed=0 failed=0
check() { if grep -q -- "$2" <<<"$3"; then passed=$((passed+1)); else failed=$((failed+1)); echo "FAILED: $1"; fi; }
viewstate() { grep -o 'name="javax.faces.ViewState" id="[^"]*" value="[^"]*"' | head -1 | sed 's/.*value="//;s/"$//'; }
get() { curl -s -c "$1" -b "$1" "$B$2"; }
post() { local jar=$1 page=$2; shift 2; local v; v=$(get "$jar" "$page" | viewstate)
	curl -s -c "$jar" -b "$jar" -X POST "$B$page" --data-urlencode "javax.faces.ViewState=$v" "$@"; }
entra() { post "$1" /pages/login.jsf --data-urlencode login=login --data-urlencode "login:usuario=$2" \
	--data-urlencode "login:senha=$3" --data-urlencode "login:entrar=Entrar"; }
salva() { post "$1" /pages/home.jsf --data-urlencode tarefa=tarefa --data-urlencode "tarefa:titulo=$2" \
	--data-urlencode "tarefa:salvar=Salvar"; }

ANA=$(mktemp) BETO=$(mktemp)
check "home sem entrar mostra o login" "<title>Entrar</title>" "$(get "$ANA" /pages/home.jsf)"
check "senha errada mostra o erro" "Senha inválida." "$(entra "$ANA" ana errada)"
entra "$ANA" ana ana123 > /dev/null
check "senha certa abre a home" "Usuário: Ana Lima" "$(get "$ANA" /pages/home.jsf)"
salva "$ANA" "Comprar pao" > /dev/null
page=$(salva "$ANA" "Pagar contas")
check "salvar mostra a mensagem" "Tarefa salva." "$page"
check "as duas tarefas na lista" "<td>Comprar pao</td>.*" "$(tr -d '\n' <<<"$page" | grep -o '<td>Comprar pao</td>.*<td>Pagar contas</td>')"
id=$(grep -o "'excluir_id':'[0-9]*'" <<<"$page" | head -1 | grep -o '[0-9]*')
page=$(post "$ANA" /pages/home.jsf --data-urlencode lista=lista --data-urlencode "lista:tarefas:0:excluir=lista:tarefas:0:excluir" \
	--data-urlencode "excluir_id=$id")
check "excluir mostra a mensagem" "Tarefa excluída." "$page"
check "a excluida sai da lista" "^0$" "$(grep -c '<td>Comprar pao</td>' <<<"$page")"
entra "$BETO" beto beto123 > /dev/null
page=$(get "$BETO" /pages/home.jsf)
check "usuario negado ve a lista" "<td>Pagar contas</td>" "$page"
check "usuario negado nao ve o excluir" "^0$" "$(grep -c 'Excluir' <<<"$page")"
check "arquivo estatico servido" "Arquivo servido pelo ResourceServlet." "$(curl -s $B/public/leia-me.txt)"
rm -f "$ANA" "$BETO"
echo "$passed passed, $failed failed"
[ "$failed" -eq 0 ]
